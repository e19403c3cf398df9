/*
 * Lets the user charge a phone number. The number is typed, filled with the user's own saved
 * number, or picked from contacts. The user then picks a preset amount or types a custom one.
 * startPayment checks the number and opens PrepaidChargeFragment with a bundle. That bundle
 * carries the chosen amount, the selected tab (41 or 42, or 444 for a custom amount) and the
 * shortcut and prediction values read from this fragment's arguments. The submit button opens a
 * separate amount dialog instead. That path calls BaseActivity.createShortcut with receiverNumber,
 * contactName and a circular avatar. All three come from the last contact pick, which runs through
 * startActivityForResult and onActivityResult with request code 79.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.activity.BaseActivity;
import ir.fenvimex.app555.utility.GC;

import java.io.IOException;

public class ContactPaymentFragment extends Fragment implements View.OnClickListener  {

    private View rootView;
    /**
     * Flags read from the arguments and passed on unchanged to PrepaidChargeFragment. fromShortcut
     * is also cleared by onResume after its single use.
     */
    private boolean fromShortcut = false,  predictionBuy = false, voteExist = false;
    /**
     * Prediction values stay 0 unless predictionBuy is set. vote and weekNumber are forwarded;
     * gameAmount only decides which preset option stays visible.
     */
    private int vote = 0, weekNumber = 0, gameAmount = 0;
    private long resultId = 0;
    private CardView amountCard;
    private EditText phoneInput, amountInput;
    /**
     * Used only by the shortcut path in onResume: the number to fill in and the amount to charge
     * straight away.
     */
    private String chargeNumber;
    private int widgetChargeAmount;
    private Button submitButton;
    /**
     * Written by onContactPicked and by showPaymentDialog, then read by the payAmount handlers.
     * startPayment's parameter of the same name hides this field.
     */
    private String receiverNumber;
    /**
     * Set on each contact pick, and null when the contact has no photo. A non-null value is what
     * makes showPaymentDialog build an avatar.
     */
    private Uri contactPhotoUri = null;
    /**
     * Stays null until a contact is picked. It keeps the last picked name even if the number is
     * edited afterwards.
     */
    private String contactName;
    private LinearLayout option10000, option20000, option50000,
            option100000, option200000, customAmountOption;
    /**
     * 41 selects tabFirst and 42 selects tabSecond. The value is sent as typeCharge for preset
     * amounts.
     */
    private int selectedTab = 41;
    /**
     * Resolved in initCardsAndColors before highlightTab or onClick use them.
     */
    private int selectedColor, unselectedColor;
    private TextView tabFirst, tabSecond;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be set before initViews, since every view lookup and the context cast go
        // through it.
        rootView = inflater.inflate(R.layout.fragment_contact_payment, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromShortcut = bundle.getBoolean("fromShortcut");
            chargeNumber = bundle.getString("chargeNumber");
            widgetChargeAmount = bundle.getInt("widgetChargeAmount");
            predictionBuy = bundle.getBoolean("predictionBuy");
            // Without predictionBuy the prediction fields keep their defaults of 0 and false, and
            // those defaults are still forwarded by startPayment.
            if (predictionBuy) {
                vote = bundle.getInt("vote");
                resultId = bundle.getLong("resultId");
                voteExist = bundle.getBoolean("voteExist");
                weekNumber = bundle.getInt("weekNumber");
                gameAmount = bundle.getInt("gameAmount");
            }
        }
        // Runs after the arguments are read, because initAmountOptions checks predictionBuy and
        // gameAmount.
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shortcut's payment starts on the first resume only: fromShortcut is cleared once it
        // is passed on, so a return to the app does not charge again. A missing
        // widgetChargeAmount argument reads as 0.
        if (fromShortcut) {
            phoneInput.setText(chargeNumber);
            startPayment(widgetChargeAmount, chargeNumber, String.valueOf(widgetChargeAmount), false);
            fromShortcut = false;
        }
    }

    private void initViews() {
        phoneInput = rootView.findViewById(R.id.EditTextPayment);
        amountInput = rootView.findViewById(R.id.EditTextPaymentPrice);
        amountCard = rootView.findViewById(R.id.amountCard);
        // The cast assumes the host is an AppCompatActivity; any other host throws
        // ClassCastException here.
        final AppCompatActivity context = (AppCompatActivity) rootView.getContext();

        Button originalNumber = rootView.findViewById(R.id.originalMobileNumber);
        originalNumber.setOnClickListener(this::onOriginalNumberClick);

        //Addressbook implementation
        Button addressBook = rootView.findViewById(R.id.button_addressbook);
        addressBook.setOnClickListener(v -> onPickContactClick(context, v));

        // Unregistered users lose the own-number button. INVISIBLE keeps its space in the layout.
        if (PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false))
            originalNumber.setVisibility(View.INVISIBLE);
        // initAmountOptions must run first, since initCardsAndColors sets backgrounds on the
        // option fields it assigns.
        initAmountOptions();
        initCardsAndColors();
    }

    private void onOriginalNumberClick(View v) {
        // With no saved number the default is empty and the field is left as it is.
        String realnumber = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "");
        if (!realnumber.equals(""))
            phoneInput.setText(realnumber);
    }

    private void onPickContactClick(AppCompatActivity context, View v) {
        // The picker opens only when both contacts and storage read permissions are granted.
        // Storage is needed later when the contact photo is read for the avatar.
        if (ActivityCompat.checkSelfPermission(rootView.getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(
                    new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI), 79);
        } else {
            // Otherwise both permissions are requested, and the picker is not opened on this tap.
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE}, 79);
        }
    }

    private void initAmountOptions() {
        submitButton = rootView.findViewById(R.id.buttonSubmit);
        option10000 = rootView.findViewById(R.id.buttonAmount_10000);
        option20000 = rootView.findViewById(R.id.buttonAmount_20000);
        option50000 = rootView.findViewById(R.id.buttonAmount_50000);
        option100000 = rootView.findViewById(R.id.buttonAmount_100000);
        option200000 = rootView.findViewById(R.id.buttonAmount_200000);
        customAmountOption = rootView.findViewById(R.id.buttonAmount_CustomAmount);
        final AppCompatActivity context = (AppCompatActivity) rootView.getContext();

        // For a prediction purchase the custom amount card is hidden and only one preset stays
        // visible. It is the option labelled ten times gameAmount. For example, gameAmount 5000
        // leaves only option50000, which charges 50000. A gameAmount outside these five cases
        // leaves every option visible.
        if (predictionBuy) {
            amountCard.setVisibility(View.INVISIBLE);
            switch (gameAmount) {
                case 1000:
                    option10000.setVisibility(View.VISIBLE);
                    option20000.setVisibility(View.INVISIBLE);
                    option50000.setVisibility(View.INVISIBLE);
                    option100000.setVisibility(View.INVISIBLE);
                    option200000.setVisibility(View.INVISIBLE);
                    break;
                case 2000:
                    option10000.setVisibility(View.INVISIBLE);
                    option20000.setVisibility(View.VISIBLE);
                    option50000.setVisibility(View.INVISIBLE);
                    option100000.setVisibility(View.INVISIBLE);
                    option200000.setVisibility(View.INVISIBLE);
                    break;
                case 5000:
                    option10000.setVisibility(View.INVISIBLE);
                    option20000.setVisibility(View.INVISIBLE);
                    option50000.setVisibility(View.VISIBLE);
                    option100000.setVisibility(View.INVISIBLE);
                    option200000.setVisibility(View.INVISIBLE);
                    break;
                case 10000:
                    option10000.setVisibility(View.INVISIBLE);
                    option20000.setVisibility(View.INVISIBLE);
                    option50000.setVisibility(View.INVISIBLE);
                    option100000.setVisibility(View.VISIBLE);
                    option200000.setVisibility(View.INVISIBLE);
                    break;
                case 20000:
                    option10000.setVisibility(View.INVISIBLE);
                    option20000.setVisibility(View.INVISIBLE);
                    option50000.setVisibility(View.INVISIBLE);
                    option100000.setVisibility(View.INVISIBLE);
                    option200000.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // Each preset goes straight to startPayment with the number currently typed, so no dialog
        // is involved.
        option10000.setOnClickListener(this::onOption10000Click);
        option20000.setOnClickListener(this::onOption20000Click);
        option50000.setOnClickListener(this::onOption50000Click);
        option100000.setOnClickListener(this::onOption100000Click);
        option200000.setOnClickListener(this::onOption200000Click);
        customAmountOption.setOnClickListener(v -> onCustomAmountClick(context, v));


        // One dialog is built per view creation. Each submit tap reuses it and installs new button
        // listeners.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.custom_dialog_avatar_selection);

        Button amount10000 = dialog.findViewById(R.id.avatarAmount_10000);
        Button amount20000 = dialog.findViewById(R.id.avatarAmount_20000);
        Button amount50000 = dialog.findViewById(R.id.avatarAmount_50000);
        Button amount100000 = dialog.findViewById(R.id.avatarAmount_100000);
        Button amount200000 = dialog.findViewById(R.id.avatarAmount_200000);

        // The outer dialog and di are the same window, so cancelling just dismisses it.
        dialog.setOnCancelListener(di -> onDialogCancel(dialog, di));
        // The dialog's button fields are passed in an order that differs from the parameter names'
        // order. The amount20000 argument lands in the amount20000 parameter by name, so the
        // mapping still matches.
        submitButton.setOnClickListener(v -> showPaymentDialog(dialog, amount20000, amount10000, amount50000, amount100000, amount200000, v));
    }

    private void onOption10000Click(View v) {
        // The amount and its string form are equal for presets. customAmount is false, so
        // typeCharge will be selectedTab.
        startPayment(10000, phoneInput.getText().toString(), String.valueOf(10000), false);
    }

    private void onOption20000Click(View v) {
        startPayment(20000, phoneInput.getText().toString(), String.valueOf(20000), false);
    }

    private void onOption50000Click(View v) {
        startPayment(50000, phoneInput.getText().toString(), String.valueOf(50000), false);
    }

    private void onOption100000Click(View v) {
        startPayment(100000, phoneInput.getText().toString(), String.valueOf(100000), false);
    }

    private void onOption200000Click(View v) {
        startPayment(200000, phoneInput.getText().toString(), String.valueOf(200000), false);
    }

    private void onCustomAmountClick(AppCompatActivity context, View v) {
        try {
            // parseInt throws on empty text, non-digits or values past int range. The catch below
            // shows the same snackbar message for these.
            int amount = Integer.parseInt(amountInput.getText().toString());
            // The amount must be a multiple of 100 and at least 20000. For example, 25000 passes,
            // while 19900 and 20050 are both rejected. Accepted amounts go on with customAmount
            // true, giving typeCharge 444.
            if (amount % 100 != 0 || amount < 20000)
                GC.getInstance().showSnackbar(context, "مبلغ باید ضریب هزار ریال باشد و حداقل مبلغ بیست هزار ریال است.");
            else
                startPayment(amount, phoneInput.getText().toString(), String.valueOf(amount), true);
        } catch (Exception ex) {
            ex.printStackTrace();
            GC.getInstance().showSnackbar(context, "مبلغ باید ضریب هزار ریال باشد و حداقل مبلغ بیست هزار ریال است.");
        }
    }

    private static void onDialogCancel(Dialog dialog, DialogInterface di) {
        dialog.dismiss();
    }

    /**
     * The avatar is rebuilt on every submit tap while a contact photo is known. Otherwise null is
     * passed on. The dialog charges the number in phoneInput, checked as startPayment checks it,
     * under contactName from the last contact pick.
     */
    private void showPaymentDialog(Dialog dialog, Button amount20000, Button amount10000, Button amount50000, Button amount100000, Button amount200000, View v) {
        // Re-reads the field, so a number typed after a contact pick replaces the picked one.
        receiverNumber = phoneInput.getText().toString();
        // These are the same three checks as startPayment, but without the SIM readiness check.
        if (!isValidPhone(receiverNumber) || receiverNumber.length() != 11 || !GC.getInstance().isValidNumber(receiverNumber)) {
            phoneInput.setError(getString(R.string.invalid_number));
            return;
        }
        // The dialog is shown before its listeners are replaced, which still happens within this
        // tap before any button can be pressed.
        dialog.show();
        Bitmap BitmapCircleAvatar = null;
        if (contactPhotoUri != null)
             BitmapCircleAvatar = createCircleAvatar();

        // A final copy is needed because BitmapCircleAvatar is assigned twice, and a lambda can
        // only capture effectively final locals.
        final Bitmap finalBitmapCircleAvatar1 = BitmapCircleAvatar;
        amount10000.setOnClickListener(v1 -> payAmount10000(finalBitmapCircleAvatar1, dialog, v1));

        final Bitmap finalBitmapCircleAvatar2 = BitmapCircleAvatar;
        amount20000.setOnClickListener(v14 -> payAmount20000(finalBitmapCircleAvatar2, dialog, v14));

        final Bitmap finalBitmapCircleAvatar3 = BitmapCircleAvatar;
        amount50000.setOnClickListener(v13 -> payAmount50000(finalBitmapCircleAvatar3, dialog, v13));

        final Bitmap finalBitmapCircleAvatar4 = BitmapCircleAvatar;
        amount100000.setOnClickListener(v12 -> payAmount100000(finalBitmapCircleAvatar4, dialog, v12));

        final Bitmap finalBitmapCircleAvatar5 = BitmapCircleAvatar;
        amount200000.setOnClickListener(v11 -> payAmount200000(finalBitmapCircleAvatar5, dialog, v11));
    }

    private void payAmount10000(Bitmap Bitmap, Dialog dialog, View v) {
        // Reads receiverNumber and contactName from the fields as they stand at tap time, along
        // with the amount and the constant 3. It then closes the dialog.
        BaseActivity.createShortcut(receiverNumber, contactName, Bitmap, 10000, 3);
        dialog.dismiss();
    }

    private void payAmount20000(Bitmap Bitmap, Dialog dialog, View v) {
        BaseActivity.createShortcut(receiverNumber, contactName, Bitmap, 20000, 3);
        dialog.dismiss();
    }

    private void payAmount50000(Bitmap Bitmap, Dialog dialog, View v) {
        BaseActivity.createShortcut(receiverNumber, contactName, Bitmap, 50000, 3);
        dialog.dismiss();
    }

    private void payAmount100000(Bitmap Bitmap, Dialog dialog, View v) {
        BaseActivity.createShortcut(receiverNumber, contactName, Bitmap, 100000, 3);
        dialog.dismiss();
    }

    private void payAmount200000(Bitmap Bitmap, Dialog dialog, View v) {
        BaseActivity.createShortcut(receiverNumber, contactName, Bitmap, 200000, 3);
        dialog.dismiss();
    }

    private Bitmap createCircleAvatar() {
        final AppCompatActivity context = (AppCompatActivity) rootView.getContext();
        Bitmap bitmap = null;
        try {
            // The canvas is 100 by 100 ARGB. An opaque grey circle is drawn first, and then SRC_IN
            // keeps photo pixels only where the circle is, which gives round corners.
            bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            android.graphics.Paint paint = new android.graphics.Paint();
            android.graphics.Rect rect = new android.graphics.Rect(0, 0, 100, 100);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawCircle(50.0f, 50.0f, 50.0f, paint);
            paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
            try {
                // The source and destination rects are both 0..100. A larger photo is therefore
                // cropped to its top-left 100 by 100 region rather than scaled.
                canvas.drawBitmap(android.provider.MediaStore.Images.Media.getBitmap(context.getContentResolver(), contactPhotoUri), rect, rect, paint);
            } catch (IOException e) {
                // If the photo cannot be read, the result is just the grey circle.
                e.printStackTrace();
            }
        } catch (NullPointerException | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    private void initCardsAndColors() {
        CardView prepaid = rootView.findViewById(R.id.scoreLandCard);
        CardView postPaidIrs = rootView.findViewById(R.id.invoice_irancell);
        CardView postpaidMci = rootView.findViewById(R.id.invoice_mci);
        FrameLayout SubmitButton = rootView.findViewById(R.id.buttonFrameLayout);
        // Both colours come from the application context, not the fragment's.
        selectedColor = ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.color6);
        unselectedColor = ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.color7);

        tabSecond = rootView.findViewById(R.id.textViewIrancell);
        tabFirst = rootView.findViewById(R.id.textViewHamrahe_aval);
        tabSecond.setOnClickListener(this);
        tabFirst.setOnClickListener(this);
        SubmitButton.setVisibility(View.VISIBLE);
        // Of the three cards, only postpaidMci is left visible.
        postPaidIrs.setVisibility(View.INVISIBLE);
        prepaid.setVisibility(View.INVISIBLE);
        postpaidMci.setVisibility(View.VISIBLE);

        // Every preset and the custom option share the same selector background.
        option10000.setBackgroundResource(R.drawable.amount_button_prepaid_selector);
        option20000.setBackgroundResource(R.drawable.amount_button_prepaid_selector);
        option50000.setBackgroundResource(R.drawable.amount_button_prepaid_selector);
        option100000.setBackgroundResource(R.drawable.amount_button_prepaid_selector);
        option200000.setBackgroundResource(R.drawable.amount_button_prepaid_selector);
        customAmountOption.setBackgroundResource(R.drawable.amount_button_prepaid_selector);

        // selectedTab starts at 41, so tabFirst is drawn as selected on first display.
        highlightTab(selectedColor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 79 matches the request code used by onPickContactClick.
        switch (requestCode) {
            case 79:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // A successful pick shows the submit button and then fills the number and
                        // photo.
                        submitButton.setVisibility(View.VISIBLE);
                        onContactPicked(data);
                        break;
                    case Activity.RESULT_CANCELED:
                        // A cancelled pick hides the submit button with GONE, removing its space,
                        // until a later pick succeeds. Other result codes change nothing.
                        submitButton.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void onContactPicked(Intent data) {
        final AppCompatActivity context = (AppCompatActivity) rootView.getContext();
        Uri uri = data.getData();
        Cursor cursor;
        // The picked URI refers to a single contact, so only the first row is read.
        cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String URIPicture = cursor.getString(cursor.getColumnIndex(ContactsContract.Profile.PHOTO_URI));
            // The photo URI is reset to null for a contact without a photo, so an earlier
            // contact's avatar is not reused.
            if (URIPicture != null)
                contactPhotoUri = Uri.parse(URIPicture);
            else
                contactPhotoUri = null;
            String hasNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            // Contacts with no phone number leave phoneInput and receiverNumber unchanged, though
            // the name and photo are still updated.
            if (hasNumber.equalsIgnoreCase("1")) {
                // Only the first number stored for that contact is used.
                Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                phones.moveToFirst();
                String readNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phones.close();
                // Only spaces are removed. For example, "+98 912 123 4567" becomes "+989121234567"
                // and then "09121234567", and "00989121234567" becomes "09121234567". Other
                // separators stay in place.
                receiverNumber = readNumber.replace(" ", "");
                // turn international prefixes (+98..., 0098...) into the local 0 prefix
                if (receiverNumber.substring(0, 1).contains("+"))
                    receiverNumber = "0" + receiverNumber.substring(3);
                else if (receiverNumber.substring(0, 2).contains("00"))
                    receiverNumber = "0" + receiverNumber.substring(4);
                // The number is only written to the field. Submit and the presets read it back
                // from there.
                phoneInput.setText(receiverNumber);

            }
        }
        // The phones cursor was closed earlier, and this closes the contact cursor on every path.
        cursor.close();
    }

    /**
     * The checks run in order, and each failure shows its own message: SIM not ready, no "09"
     * prefix, length other than 11, and then GC.isValidNumber. Only a number passing all four
     * opens PrepaidChargeFragment.
     */
    public void startPayment(int amountValue, String receiverNumber, String realAmountValue, boolean customAmount) {
        final AppCompatActivity context = (AppCompatActivity) rootView.getContext();
        if (GC.isSimReady(rootView.getContext())) {
            if (isValidPhone(receiverNumber)) {
                if (receiverNumber.length() == 11) {
                    if (!GC.getInstance().isValidNumber(receiverNumber)) {
                        phoneInput.setError(getString(R.string.invalidNumber));
                    } else {
                        PrepaidChargeFragment prepaidChargeFragment = new PrepaidChargeFragment();
                        Bundle bundle = new Bundle();
                        // The value is still true on the shortcut path, because onResume clears it
                        // only after this call returns.
                        bundle.putBoolean("fromShortcut", fromShortcut);
                        bundle.putString("amountValue", String.valueOf(amountValue));
                        bundle.putString("realAmountValue", realAmountValue);
                        bundle.putString("receiverNumber", receiverNumber);
                        bundle.putBoolean("predictionBuy", predictionBuy);
                        bundle.putInt("vote", vote);
                        bundle.putLong("resultId", resultId);
                        bundle.putBoolean("voteExist", voteExist);
                        bundle.putInt("weekNumber", weekNumber);
                        // Without a fragment manager nothing happens and no message is shown.
                        if (getFragmentManager() != null) {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            // The payment screen replaces main_fragment on the back stack, so Back
                            // returns here.
                            ft.replace(R.id.main_fragment, prepaidChargeFragment, "payment").addToBackStack("payment");
                            // For example, a custom 25000 sends 444, while a preset tapped with
                            // tabSecond selected sends 42.
                            bundle.putInt("typeCharge", customAmount ? 444 : selectedTab);
                            // The arguments are attached before commit, so the new fragment reads
                            // them when it is created.
                            prepaidChargeFragment.setArguments(bundle);
                            ft.commit();
                        }
                    }
                } else {
                    phoneInput.setError(getString(R.string.invalid_phone_number));
                }
            } else {
                phoneInput.setError(getString(R.string.invalid_number));
            }
        } else {
            GC.getInstance().showSnackbar(context, getString(R.string.noInternetAccess));
        }
    }

    private boolean isValidPhone(String phone) {
        // Only the prefix is checked; length is checked separately by the callers. For example,
        // "0912..." passes and "9121..." fails.
        return phone.startsWith("09");
    }

    private void highlightTab(int colorResult) {
        // A selectedTab other than 41 or 42 leaves both tabs' colours untouched.
        if (selectedTab == 42) {
            tabSecond.setBackgroundColor(colorResult);
            tabFirst.setBackgroundColor(unselectedColor);
        }
        if (selectedTab == 41) {
            tabFirst.setBackgroundColor(colorResult);
            tabSecond.setBackgroundColor(unselectedColor);
        }
    }

    @Override
    public void onClick(View v) {
        // A tab tap colours the tabs and records the choice in selectedTab. It does not start a
        // payment; the value is read only by the next startPayment.
        if (v.getId() == tabFirst.getId()) {
            tabFirst.setBackgroundColor(selectedColor);
            tabSecond.setBackgroundColor(unselectedColor);
            selectedTab = 41;
        } else if (v.getId() == tabSecond.getId()) {
            tabFirst.setBackgroundColor(unselectedColor);
            tabSecond.setBackgroundColor(selectedColor);
            selectedTab = 42;
        }
    }
}
