/*
 * Takes a receiver phone number and an amount, checks them, and opens PrepaidChargeFragment with
 * the values in its arguments. The pay button calls startPayment, which runs checks in order and
 * calls isValidPhone last. isValidPhone also sets chargeType, which startPayment then puts into
 * the bundle. The pick button opens the contacts picker when READ_CONTACTS is granted and asks for
 * the permission otherwise, using request code 79 both times. onActivityResult then lets
 * loadContactNumber copy the chosen contact's first phone number into the field, after turning an
 * international prefix into a leading 0.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

public class PaymentFragment extends Fragment {
    private View rootView;

    private EditText phoneInput;
    private EditText amountInput;

    /**
     * Set only by isValidPhone, to 55 for operator id 2; it holds 0 until then and is sent as
     * "typeCharge".
     */
    private int chargeType;

    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_payment, container, false);
        setupHeader();
        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());
        Button payButton = rootView.findViewById(R.id.secondButton);
        amountInput = rootView.findViewById(R.id.amountEdit);
        phoneInput = rootView.findViewById(R.id.phoneEdit);
        // The text of both fields is read when the button is tapped, not when the view is created.
        payButton.setOnClickListener(v -> {
            onPayClick(v);
        });
        Button pickButton = rootView.findViewById(R.id.pickNumber);
        pickButton.setOnClickListener(v -> {
            onPickContactClick(activity,v);
        });
        return rootView;
    }

    private void onPayClick(View v) {
        startPayment(phoneInput.getText().toString(), amountInput.getText().toString());
    }

    private void onPickContactClick(AppCompatActivity activity,View v) {
        // The contact picker starts only if READ_CONTACTS is already granted. Otherwise only the
        // permission request is made, with the same code 79, and the picker is not opened here.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(pickContact, 79);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 79);
        }
    }

    private void setupHeader() {
        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());
        ImageView goBack = (ImageView) rootView.findViewById(R.id.goBack);
        TextView headerText = (TextView) rootView.findViewById(R.id.mainText);
        headerText.setText("پرداخت قبض");
        goBack.setOnClickListener(v -> {
            activity.finish();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 79 with RESULT_OK is handled; a cancelled pick leaves the phone field
        // unchanged.
        if ((requestCode == 79) && (resultCode == Activity.RESULT_OK)) {
            loadContactNumber(data);

        }
    }

    /**
     * The checks run in order and the first failure shows its message. For example, "0912345678"
     * (10 characters) fails on length, an amount of "4000" fails the 5000 minimum, and one of ten
     * digits or more is refused as too large for an int.
     */
    public void startPayment(String receiverNumber, String amount) {
        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());
        // When GC.isSimReady returns false, the not_connection_internet message is shown and none
        // of the field checks run.
        if (GC.isSimReady(rootView.getContext())) {
            if (receiverNumber.length() != 11) {
                GC.getInstance().showSnackbar(activity, getString(R.string.purchase_phone_length));
            } else if (amount.equals("")) {
                GC.getInstance().showSnackbar(activity, getString(R.string.purchase_amount_empty));
            } else if (amount.length() > 9) {
                GC.getInstance().showSnackbar(activity, getString(R.string.purchase_amount_large));
            } else if (Integer.parseInt(amount) < 5000) {
                GC.getInstance().showSnackbar(activity, getString(R.string.store_payment_amount));
            } else if (isValidPhone(receiverNumber)) {
                PrepaidChargeFragment prepaidChargeFragment = new PrepaidChargeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("receiverNumber", receiverNumber);
                bundle.putString("amountValue", amount);
                // The same amount text is stored under both "amountValue" and "realAmountValue".
                bundle.putString("realAmountValue", amount);
                bundle.putInt("typeCharge", chargeType);
                prepaidChargeFragment.setArguments(bundle);
                FragmentManager mFragmentManager = getFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                // The form is replaced in main_fragment and the transaction is added to the back
                // stack as "payment", so back returns to this form.
                mFragmentTransaction.replace(R.id.main_fragment, prepaidChargeFragment, "payment").addToBackStack("payment");
                mFragmentTransaction.commit();
            }
        } else {
            GC.getInstance().showSnackbar(activity, getString(R.string.not_connection_internet));
        }
    }

    private boolean isValidPhone(String phoneNumber) {
        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());
        // A number starting with "09" is judged by its first four characters, for example "0912"
        // from "09121234567". Only operator id 2 is accepted, and any other id shows the
        // invalid_number snackbar.
        if (phoneNumber.startsWith("09")) {
            switch (GC.getOperatorId(phoneNumber.substring(0, 4))) {

                case 2:
                    chargeType = 55;
                    return true;

                default:
                    GC.getInstance().showSnackbar(activity, getString(R.string.invalid_number));
                    break;
            }
        } else if (phoneNumber.length() == 11) {
            phoneInput.setError(getString(R.string.invalid_number_details));
        }
        return false;
    }

    public void loadContactNumber(Intent data) {
        AppCompatActivity activity = ((AppCompatActivity) rootView.getContext());
        Uri contactData = data.getData();
        Cursor cursor = activity.getContentResolver().query(contactData, null, null, null, null);
        // If the contact URI returns no row, nothing is filled in and only the cursor is closed.
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            if (hasPhone.equalsIgnoreCase("1")) {
                // Only the first phone row for that contact id is read, even when the contact has
                // several numbers.
                Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                phones.moveToFirst();
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Spaces are removed before the prefix checks, so "+98 912 123 4567" is handled
                // like "+989121234567".
                phoneNumber = phoneNumber.replace(" ", "");
                // Turn "+CC..." or "00CC..." international forms into a local 0-prefixed number
                if (phoneNumber.substring(0, 1).contains("+")) {
                    // Three characters are dropped, the "+" and two digits, so "+989121234567"
                    // becomes "09121234567".
                    phoneNumber = "0" + phoneNumber.substring(3);
                } else if (phoneNumber.substring(0, 2).contains("00")) {
                    // Four characters are dropped, so "00989121234567" becomes "09121234567". A
                    // number with neither prefix is kept as it is.
                    phoneNumber = "0" + phoneNumber.substring(4);
                }
                phoneInput.setText(phoneNumber);
                // The phone cursor is closed here, and the contact cursor after the outer check,
                // on both paths.
                phones.close();
            }
        }
        cursor.close();
    }
}
