/*
 * Lets the user fill a phone-number field and browse packages read from the local database,
 * filtered by a period tapped in a three-column grid and by the packageType argument. onCreateView
 * reads the argument and wires the views once, and onResume rebuilds the grid and the first
 * package list each time the fragment resumes. A period tap goes to showPackages, which either
 * shows the empty text or attaches a new SimPackageAdapter that shares numberInput. The contact
 * button checks two permissions and launches the system contact picker under request code 79.
 * onActivityResult passes the picked contact to handleContactResult, which writes its first phone
 * number into numberInput.
 */
package unnamed;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.util.List;

public class ContactPickerFragment extends Fragment {

    private View rootView;
    private RecyclerView packageList;
    private RecyclerView packageGrid;
    private EditText numberInput;
    private TextView emptyView;
    /**
     * Read from the arguments in onCreateView and passed to every package query; it stays null
     * when no bundle was supplied.
     */
    private String packageType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_contact_picker, container, false);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            packageType = bundle.getString("packageType");
        }
        // Must run after rootView is assigned, since every view lookup in setupViews goes through
        // it.
        setupViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a fresh grid adapter and package list replace the old ones each
        // time the fragment comes back into view.
        loadPackages();
    }

    private void setupViews() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        packageList = rootView.findViewById(R.id.contact);
        packageList.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        packageGrid = rootView.findViewById(R.id.package_grid);
        // Periods are laid out three per row.
        packageGrid.setLayoutManager(new GridLayoutManager(activity, 3));

        numberInput = rootView.findViewById(R.id.number_input);
        emptyView = rootView.findViewById(R.id.txt_empty);

        Button btnNumber = rootView.findViewById(R.id.btn_number);
        Button btnContact = rootView.findViewById(R.id.btn_contact);

        btnNumber.setOnClickListener(view -> fillOriginalNumber(view));
        btnContact.setOnClickListener(view -> requestContactPermission(activity, view));

        // When the stored not_registered flag is true, the number button is hidden with INVISIBLE,
        // so it keeps its space and the layout does not shift.
        if (PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false)) {
            btnNumber.setVisibility(View.INVISIBLE);
        }
    }

    private void fillOriginalNumber(View view) {
        // An empty stored originalNumber leaves whatever is already in the input untouched.
        String originalNumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "");
        if (!originalNumber.equals("")) {
            numberInput.setText(originalNumber);
        }
    }

    private void requestContactPermission(AppCompatActivity activity, View view) {
        // Both permissions must be granted before the picker opens; if either is missing, both are
        // requested together under code 79 and this tap does nothing else.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(rootView.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            // Starting from the fragment routes the picker's result to this fragment's
            // onActivityResult, where code 79 is matched.
            startActivityForResult(contactPickerIntent, 79);
        } else {

            String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(activity, permissions, 79);

        }
    }

    private void loadPackages() {

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        List periods = new AppDatabaseHelper(GC.getInstance().getAppContext()).getMciPeriods();
        // Fills the list before any period is tapped, using period id -1 together with
        // packageType.
        showPackages(-1);

        // The listener ignores the tapped view and position and forwards only periodId, so each
        // grid tap rebuilds the list for that period.
        PeriodAdapter adapter = new PeriodAdapter(activity, periods, 1, (view, position, periodId) -> onPeriodSelected(view, position, periodId));
        packageGrid.setAdapter(adapter);
    }

    private void onPeriodSelected(View view, int position, int periodId) {
        showPackages(periodId);
    }

    private void showPackages(int periodId) {

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        List<MciPackage> mciPackages = new AppDatabaseHelper(GC.getInstance().getAppContext()).getMciPackages(periodId, packageType);

        // An empty result hides the list and shows the empty text; the adapter from the last
        // non-empty result stays attached but is not visible.
        if (mciPackages.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            packageList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            packageList.setVisibility(View.VISIBLE);

            // numberInput is shared with the adapter, so package items see the same field that the
            // number and contact buttons fill.
            SimPackageAdapter adapter = new SimPackageAdapter(mciPackages, activity, numberInput);
            packageList.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only code 79 with RESULT_OK is handled; a cancelled pick changes nothing.
        switch (reqCode) {
            case 79:
                if (resultCode == RESULT_OK) {
                    handleContactResult(data);
                }
        }
    }

    public void handleContactResult(Intent data) {

        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();

        Uri contactData = data.getData();
        Cursor contactCursor = activity.getContentResolver().query(contactData, null, null, null, null);
        if (contactCursor.moveToFirst()) {
            String contactId = contactCursor.getString(contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

            String hasNumber = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            // HAS_PHONE_NUMBER is read as text and compared with "1"; a contact without a number
            // leaves the input as it was.
            if (hasNumber.equalsIgnoreCase("1")) {
                Cursor phones = activity.getContentResolver().
                        query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{contactId}, null);
                // When the contact has several numbers, only the first phone row is used.
                phones.moveToFirst();
                String contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phones.close();
                // Spaces are removed before the prefix checks so the character positions below
                // line up.
                contactNumber = contactNumber.replace(" ", "");
                // Replace an international prefix with a local leading zero
                if (contactNumber.substring(0, 1).contains("+")) {
                    // A leading plus drops the plus and the next two characters: "+12 345 678"
                    // becomes "+12345678" and then "0345678".
                    contactNumber = "0" + contactNumber.substring(3);
                } else if (contactNumber.substring(0, 2).contains("00")) {
                    // A leading "00" drops four characters: "0012345678" becomes "0" + "345678". A
                    // number with neither prefix is kept as it is.
                    contactNumber = "0" + contactNumber.substring(4);
                }

                numberInput.setText(contactNumber);
            }
        }
        // Reached on both the found and the empty-cursor paths.
        contactCursor.close();
    }
}
