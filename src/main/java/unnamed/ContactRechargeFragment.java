/*
 * Shows one contact's recharge history and records new recharges for that contact. bindViews reads
 * the contact's id, name, phone number and operator code from the fragment arguments, tints the
 * screen by operator, wires five preset amount tiles to the amount field and fills the list from
 * the stored reports for contactId. The charge button calls submitCharge, which adds the amount to
 * the contact's stored count, saves a dated purchase and rebuilds the list adapter. setupHeader
 * runs after bindViews because the header text uses phoneNumber, and onResume reloads the list
 * each time the fragment returns.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContactRechargeFragment extends Fragment {

    /**
     * Stays 0 until bindViews reads it from the arguments; it keys the report query, the contact
     * lookup and every saved purchase.
     */
    private int contactId;
    /**
     * Null until bindViews copies it from the arguments; setupHeader puts it into the header text,
     * so it has to run after bindViews.
     */
    private String phoneNumber = null;

    //lists
    private List<Purchase> transactions;

    //views
    private View rootView;

    //adapters
    private PurchaseAdapter adapter;

    //repositories
    private AppDatabaseHelper repository;


    /**
     * Sets no arguments; bindViews reads contactId, contactName, contactPhoneNumber and
     * contactOperator from them, so a caller supplies a Bundle with those keys through
     * setArguments before the fragment is shown.
     */
    public static ContactRechargeFragment newInstance() {
        return new ContactRechargeFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_contact_recharge, container, false);

        // Order matters: bindViews fills phoneNumber, which setupHeader reads; with the two calls
        // swapped, the header would end with the text null.
        bindViews();

        setupHeader();

        return rootView;
    }


    private void bindViews() {

        RecyclerView list = rootView.findViewById(R.id.charge_details_list);
        Button btnCharge = rootView.findViewById(R.id.charge_details_btn_Charge);
        TextView tvName = rootView.findViewById(R.id.charge_details_tv_name);
        TextView tvPhoneNumber = rootView.findViewById(R.id.charge_details_tv_PhoneNumber);
        TextView tvOperator = rootView.findViewById(R.id.charge_details_tv_Operator);
        EditText etAmount = rootView.findViewById(R.id.charge_details_et_Amount);
        LinearLayout lTv10000 = rootView.findViewById(R.id.charge_details_l_10000);
        LinearLayout lTv20000 = rootView.findViewById(R.id.charge_details_l_20000);
        LinearLayout lTv50000 = rootView.findViewById(R.id.charge_details_l_50000);
        LinearLayout lTv100000 = rootView.findViewById(R.id.charge_details_l_100000);
        LinearLayout lTv200000 = rootView.findViewById(R.id.charge_details_l_200000);
        // The inflater's context is taken to be the hosting AppCompatActivity; for any other
        // context the cast throws ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        String name = null;
        String operator = null;

        Bundle bundle = getArguments();
        if (bundle != null) {
            contactId = bundle.getInt("contactId");
            name = bundle.getString("contactName");
            phoneNumber = bundle.getString("contactPhoneNumber");
            operator = bundle.getString("contactOperator");
        }

        tvName.setText(name);
        tvPhoneNumber.setText(phoneNumber);

        assert operator != null;
        // Operator codes "1", "2" and "3" each pick a label, one color for both the operator and
        // phone number text, and one background for all five amount tiles; any other code leaves
        // the layout's defaults.
        switch (operator) {
            case "1":
                tvOperator.setText("همراه اول");
                tvOperator.setTextColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.colorMabna));
                tvPhoneNumber.setTextColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.colorMabna));
                lTv10000.setBackgroundResource(R.drawable.charge_amount_selected_home);
                lTv20000.setBackgroundResource(R.drawable.charge_amount_selected_home);
                lTv50000.setBackgroundResource(R.drawable.charge_amount_selected_home);
                lTv100000.setBackgroundResource(R.drawable.charge_amount_selected_home);
                lTv200000.setBackgroundResource(R.drawable.charge_amount_selected_home);
                break;
            case "2":
                tvOperator.setText("ایرانسل");
                tvOperator.setTextColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.colorDita));
                tvPhoneNumber.setTextColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.colorDita));
                lTv10000.setBackgroundResource(R.drawable.charge_amount_selected_irancell);
                lTv20000.setBackgroundResource(R.drawable.charge_amount_selected_irancell);
                lTv50000.setBackgroundResource(R.drawable.charge_amount_selected_irancell);
                lTv100000.setBackgroundResource(R.drawable.charge_amount_selected_irancell);
                lTv200000.setBackgroundResource(R.drawable.charge_amount_selected_irancell);
                break;
            case "3":
                tvOperator.setText("رایتل");
                tvOperator.setTextColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.colorRoyan));
                tvPhoneNumber.setTextColor(ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.colorRoyan));
                lTv10000.setBackgroundResource(R.drawable.charge_amount_selected_rightel);
                lTv20000.setBackgroundResource(R.drawable.charge_amount_selected_rightel);
                lTv50000.setBackgroundResource(R.drawable.charge_amount_selected_rightel);
                lTv100000.setBackgroundResource(R.drawable.charge_amount_selected_rightel);
                lTv200000.setBackgroundResource(R.drawable.charge_amount_selected_rightel);
                break;
        }

        // A tile only fills the amount field; nothing is saved until the charge button is pressed.
        lTv10000.setOnClickListener(v -> setAmount10000(etAmount, v));
        lTv20000.setOnClickListener(v -> setAmount20000(etAmount, v));
        lTv50000.setOnClickListener(v -> setAmount50000(etAmount, v));
        lTv100000.setOnClickListener(v -> setAmount100000(etAmount, v));
        lTv200000.setOnClickListener(v -> setAmount200000(etAmount, v));

        // With reverseLayout and stackFromEnd both set, position 0 is laid out at the far end, so
        // the last report in the adapter's list is shown at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        list.setLayoutManager(layoutManager);
        repository = new AppDatabaseHelper(GC.getInstance().getAppContext());
        // onResume runs this same query again and replaces this adapter with one built from fresh
        // data.
        transactions = repository.getResellerReports(contactId);
        adapter = new PurchaseAdapter(activity, transactions);
        list.setAdapter(adapter);

        //get today's date
        Date date = Calendar.getInstance().getTime();
        // Today's Gregorian date is formatted as yyyy-MM-dd and split on the hyphens into year,
        // month and day strings, which PersianDate.setDate receives in that order. This runs once
        // per view, so every purchase submitted while the view exists carries this date.
        PersianDate persianDate = new PersianDate();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = df.format(date);
        String[] split = today.split("-");
        persianDate.setDate(split[0], split[1], split[2]);


        // A second helper instance, separate from repository, is captured by the charge button's
        // listener and does all the writes and the reload in submitCharge.
        AppDatabaseHelper reporterDb = new AppDatabaseHelper(GC.getInstance().getAppContext());

        // One Purchase object is shared by every click of the charge button; submitCharge
        // overwrites its contact, amount and date before each save.
        Purchase purchase = new Purchase();

        // submitCharge always works on the first entry, so this lookup has to return at least one
        // item for contactId.
        List<ItemDetail> contact = reporterDb.getResellerContactById(contactId);

        btnCharge.setOnClickListener(v ->
                submitCharge(etAmount, contact, reporterDb, purchase, persianDate, activity, list, v));


    }

    /**
     * Each of the five preset handlers writes one fixed amount into the field, replacing any typed
     * text; the clicked view is not used.
     */
    private static void setAmount10000(EditText etAmount, View v) {
        etAmount.setText("10000");
    }

    private static void setAmount20000(EditText etAmount, View v) {
        etAmount.setText("20000");
    }

    private static void setAmount50000(EditText etAmount, View v) {
        etAmount.setText("50000");
    }

    private static void setAmount100000(EditText etAmount, View v) {
        etAmount.setText("100000");
    }

    private static void setAmount200000(EditText etAmount, View v) {
        etAmount.setText("200000");
    }

    /**
     * Only an empty field is turned away, with an error shown on the field; any other text goes to
     * Integer.parseInt, which throws NumberFormatException for text that is not a whole number
     * within int range.
     */
    private void submitCharge(EditText etAmount, List<ItemDetail> contact, AppDatabaseHelper reporterDb,
                              Purchase purchase, PersianDate persianDate, AppCompatActivity activity, RecyclerView list, View v){
        if (!etAmount.getText().toString().equals("")) {
            // The new count is the contact's current count, which each submit keeps up to date,
            // plus the entered amount; for example, 30000 plus 20000 stores 50000.
            contact.get(0).setCount(contact.get(0).getCount() + Integer.parseInt(etAmount.getText().toString()));
            reporterDb.updateItemDetail(contact.get(0), reporterDb);

            purchase.setContactId(contactId);
            // The amount is parsed a second time from the same text; the field is cleared only
            // after both uses.
            purchase.setAmount(Integer.parseInt(etAmount.getText().toString()));
            // Stored as day, month name and year joined with slashes, the reverse of the
            // yyyy-MM-dd order used to build the date.
            purchase.setDate(persianDate.getDay() + "/" + persianDate.getMonthName() + "/" + persianDate.getYear());
            reporterDb.saveResellerReport(purchase, reporterDb);

            // With the field cleared, a second tap without new input hits the empty-field error
            // instead of charging again.
            etAmount.setText("");

            // A new adapter over a fresh query replaces the old one, so the purchase just saved
            // appears in the list; the adapter field is updated along with it.
            adapter = new PurchaseAdapter(activity, reporterDb.getResellerReports(contactId));
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } else {
            etAmount.setError("لطفا مبلغ را وارد نمایید");
        }
    }


    private void setupHeader() {

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        ImageView ivBack = rootView.findViewById(R.id.header_iv_back);
        TextView tvHeader = rootView.findViewById(R.id.header_tv_header);
        tvHeader.setText("گزارش پرداختی های " + phoneNumber);

        // Back pops the activity's fragment back stack instead of finishing the activity.
        ivBack.setOnClickListener(v -> goBack(activity, v));

    }

    private static void goBack(AppCompatActivity activity, View v) {
        activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored history for contactId each time the fragment resumes, and shows it.
        repository = new AppDatabaseHelper(GC.getInstance().getAppContext());
        // On the first display this repeats the query bindViews already ran.
        transactions = repository.getResellerReports(contactId);
        adapter = new PurchaseAdapter(getActivity(), transactions);
        ((RecyclerView) rootView.findViewById(R.id.charge_details_list)).setAdapter(adapter);
    }

}
