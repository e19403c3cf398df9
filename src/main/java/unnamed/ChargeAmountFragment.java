/*
 * Lets the user choose a phone number and a charge amount, then passes both to
 * PrepaidChargeFragment through a fragment transaction. onCreateView copies the arguments into
 * fields before setupViews wires the number buttons, the preset and custom amount layouts, the tab
 * labels and a dialog for creating shortcuts; bindPresetLayouts must run before setupTabs, which
 * sets backgrounds on the layouts it binds. Every payment path ends in startPayment, which checks
 * the SIM state and the number before forwarding the amount, the selected tab code and the
 * prediction fields. These paths are a preset, the custom field, or the first resume with
 * fromShortcut set. Picking a contact fills receiverNumber, receiverName and contactPhotoUri,
 * which the shortcut dialog later hands to BaseActivity.createShortcut.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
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

public class ChargeAmountFragment extends Fragment implements View.OnClickListener {

    /**
     * Tab labels; setupTabs binds them and registers this fragment as their click listener.
     */
    private TextView firstTab, secondTab, thirdTab, fourthTab;
    private CardView predictionCard;
    /**
     * Filled in setupTabs from colour resources and shared by highlightTab and onClick.
     */
    private int selectedColor, unselectedColor;
    private EditText numberInput, amountInput;
    private boolean fromShortcut = false, predictionBuy = false, voteExist = false;
    /**
     * chargeNumber comes from the arguments; receiverNumber and receiverName stay null until
     * onContactPicked fills them from a picked contact.
     */
    private String chargeNumber, receiverNumber, receiverName;
    /**
     * selectedTab holds one of the codes 3, 5, 6 or 8 set by onClick, and startPayment sends it as
     * typeCharge for non-custom payments.
     */
    private int widgetChargeAmount, selectedTab;
    private View rootView;

    /**
     * Only read from the arguments when predictionBuy is true, otherwise they stay 0, and
     * startPayment forwards them unchanged.
     */
    private int vote = 0, weekNumber = 0,gameAmount = 0;
    private long resultId = 0;

    /**
     * Set only by onContactPicked, and null when the picked contact has no photo, which makes the
     * shortcut dialog pass a null bitmap.
     */
    private Uri contactPhotoUri = null;
    private Button shortcutButton;
    private LinearLayout amount10000Layout, amount20000Layout, amount50000Layout, amount100000Layout,
            amount200000Layout, customAmountLayout;

    /**
     * The first tab (code 3) starts selected, so highlightTab colours it when setupTabs runs.
     */
    public ChargeAmountFragment() {
        selectedTab = 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.amount_charge_fragment, container, false);
        // Without arguments every field keeps its default, so fromShortcut and predictionBuy are
        // false and the amounts are 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromShortcut = bundle.getBoolean("fromShortcut");
            chargeNumber = bundle.getString("chargeNumber");
            widgetChargeAmount = bundle.getInt("widgetChargeAmount");
            predictionBuy = bundle.getBoolean("predictionBuy");
            if (predictionBuy) {
                vote = bundle.getInt("vote");
                resultId = bundle.getLong("resultId");
                voteExist = bundle.getBoolean("voteExist");
                weekNumber = bundle.getInt("weekNumber");
                gameAmount = bundle.getInt("gameAmount");
            }
        }
        setupViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The payment starts straight away with the number and amount from the arguments, on the
        // first resume only: fromShortcut is cleared after it, so coming back to the app does not
        // push the payment again.
        if (fromShortcut) {
            numberInput.setText(chargeNumber);
            startPayment(widgetChargeAmount, chargeNumber, String.valueOf(widgetChargeAmount), false);
            fromShortcut = false;
        }
    }

    private void setupViews() {
        numberInput = rootView.findViewById(R.id.number);
        amountInput = rootView.findViewById(R.id.amount);
        predictionCard = rootView.findViewById(R.id.cardPrediction);
        // Assumes the view's context is the hosting AppCompatActivity; the cast fails otherwise.
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        Button originalNumberBtn = rootView.findViewById(R.id.original_number_btn);
        originalNumberBtn.setOnClickListener(view -> fillOriginalNumber(view));
        Button contactPicker = rootView.findViewById(R.id.contact_btn);
        contactPicker.setOnClickListener(v -> pickContact(activity, v));
        // When the stored not_registered flag is true the button is hidden but keeps its space in
        // the layout.
        if (PrefsHelper.getBoolean2(GC.getInstance().getAppContext(), "not_registered", false))
            originalNumberBtn.setVisibility(View.INVISIBLE);
        bindPresetLayouts();
        setupTabs();
    }

    /**
     * An empty stored number leaves whatever is already in the number field.
     */
    private void fillOriginalNumber(View v) {
        String number = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "");
        if (!number.equals(""))
            numberInput.setText(number);
    }

    /**
     * Both permissions must be granted before the picker opens. If either is missing, both are
     * requested with code 79 and this click opens nothing, so the user has to tap again. The
     * picker result comes back to onActivityResult under the same code 79.
     */
    private void pickContact(AppCompatActivity activity, View v) {
        if (ActivityCompat.checkSelfPermission(rootView.getContext(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(rootView.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE}, 79);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 79);
        }
    }

    private void bindPresetLayouts() {
        shortcutButton = rootView.findViewById(R.id.contact_payment_btn);
        amount10000Layout = rootView.findViewById(R.id.amount2ButtonLayout);
        amount20000Layout = rootView.findViewById(R.id.amount5ButtonLayout);
        amount50000Layout = rootView.findViewById(R.id.amount10ButtonLayout);
        amount100000Layout = rootView.findViewById(R.id.amount25ButtonLayout);
        amount200000Layout = rootView.findViewById(R.id.amount50ButtonLayout);
        customAmountLayout = rootView.findViewById(R.id.customAmountLayout);
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        // For a prediction buy, only the preset matching gameAmount stays visible, and for the
        // widget (no fromShortcut) the one matching widgetChargeAmount. An amount not listed here
        // leaves all presets visible. INVISIBLE keeps each hidden layout's space, so the visible
        // one does not move.
        if (predictionBuy)
            predictionCard.setVisibility(View.INVISIBLE);
        if (predictionBuy || !fromShortcut) {
            // With predictionBuy and gameAmount 5000 only amount50000Layout stays visible; with no
            // arguments widgetChargeAmount is 0, no case matches and all five stay visible.
            switch (predictionBuy ? gameAmount : widgetChargeAmount) {
                case 1000:
                    amount10000Layout.setVisibility(View.VISIBLE);
                    amount20000Layout.setVisibility(View.INVISIBLE);
                    amount50000Layout.setVisibility(View.INVISIBLE);
                    amount100000Layout.setVisibility(View.INVISIBLE);
                    amount200000Layout.setVisibility(View.INVISIBLE);
                    break;
                case 2000:
                    amount10000Layout.setVisibility(View.INVISIBLE);
                    amount20000Layout.setVisibility(View.VISIBLE);
                    amount50000Layout.setVisibility(View.INVISIBLE);
                    amount100000Layout.setVisibility(View.INVISIBLE);
                    amount200000Layout.setVisibility(View.INVISIBLE);
                    break;
                case 5000:
                    amount10000Layout.setVisibility(View.INVISIBLE);
                    amount20000Layout.setVisibility(View.INVISIBLE);
                    amount50000Layout.setVisibility(View.VISIBLE);
                    amount100000Layout.setVisibility(View.INVISIBLE);
                    amount200000Layout.setVisibility(View.INVISIBLE);
                    break;
                case 10000:
                    amount10000Layout.setVisibility(View.INVISIBLE);
                    amount20000Layout.setVisibility(View.INVISIBLE);
                    amount50000Layout.setVisibility(View.INVISIBLE);
                    amount100000Layout.setVisibility(View.VISIBLE);
                    amount200000Layout.setVisibility(View.INVISIBLE);
                    break;
                case 20000:
                    amount10000Layout.setVisibility(View.INVISIBLE);
                    amount20000Layout.setVisibility(View.INVISIBLE);
                    amount50000Layout.setVisibility(View.INVISIBLE);
                    amount100000Layout.setVisibility(View.INVISIBLE);
                    amount200000Layout.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // Each preset pays its fixed amount to the number currently in the field; the custom
        // layout validates the typed amount first.
        amount10000Layout.setOnClickListener(v -> payPreset10000(v));;

        amount20000Layout.setOnClickListener(v -> payPreset20000(v));

        amount50000Layout.setOnClickListener(v -> payPreset50000(v));

        amount100000Layout.setOnClickListener(v -> payPreset100000(v));

        amount200000Layout.setOnClickListener(v -> payPreset200000(v));

        customAmountLayout.setOnClickListener(v -> payCustomAmount(activity, v));
        // The dialog is built once per view creation. Its button listeners are set again on every
        // showShortcutDialog call, so they capture the current contact photo.
        Dialog exitDialog = new Dialog(activity);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation4;
        exitDialog.setContentView(R.layout.select_amount_dialog);
        Button amount10000 = exitDialog.findViewById(R.id.preset_amount_10000);
        Button amount20000 = exitDialog.findViewById(R.id.preset_amount_20000);
        Button amount50000 = exitDialog.findViewById(R.id.preset_amount_50000);
        Button amount100000 = exitDialog.findViewById(R.id.preset_amount_100000);
        Button amount200000 = exitDialog.findViewById(R.id.preset_amount_200000);
        // Cancelling, for example with the back key, dismisses the dialog.
        exitDialog.setOnCancelListener(dialog -> dismissDialog(exitDialog, dialog));
        shortcutButton.setOnClickListener(view -> showShortcutDialog(exitDialog, amount10000, amount20000, amount50000,
                amount100000, amount200000, view));
    }

    /**
     * The view argument is unused; the amount string equals the amount and custom is false, so
     * typeCharge becomes selectedTab.
     */
    private void payPreset10000(View view) {
        startPayment(10000, numberInput.getText().toString(), String.valueOf(10000), false);
    }

    private void payPreset20000(View view) {
        startPayment(20000, numberInput.getText().toString(), String.valueOf(20000), false);
    }

    private void payPreset50000(View view) {
        startPayment(50000, numberInput.getText().toString(), String.valueOf(50000), false);
    }

    private void payPreset100000(View view) {
        startPayment(100000, numberInput.getText().toString(), String.valueOf(100000), false);
    }

    private void payPreset200000(View view) {
        startPayment(200000, numberInput.getText().toString(), String.valueOf(200000), false);
    }

    /**
     * Accepts amounts that are multiples of 100 and at least 20000. For example, 25000 passes,
     * while 25050 and 19900 show the snackbar. Empty or non-numeric text throws
     * NumberFormatException, which is caught and shows the same snackbar. custom is true, so
     * startPayment sends typeCharge 4.
     */
    private void payCustomAmount(AppCompatActivity activity, View v) {
        try {
            int amountValue = Integer.parseInt(amountInput.getText().toString());
            if (amountValue % 100 == 0 && amountValue >= 20000)
                startPayment(amountValue, numberInput.getText().toString(), String.valueOf(amountValue), true);
            else
                GC.getInstance().showSnackbar(activity, "مبلغ باید ضریب هزار ریال باشد و حداقل مبلغ بیست هزار ریال است.");
        } catch (Exception e) {
            e.printStackTrace();
            GC.getInstance().showSnackbar(activity, "مبلغ باید ضریب هزار ریال باشد و حداقل مبلغ بیست هزار ریال است.");
        }
    }

    /**
     * The interface argument is ignored; the captured dialog is dismissed directly.
     */
    private static void dismissDialog(Dialog exitDialog, DialogInterface dialog) {
        exitDialog.dismiss();
    }

    /**
     * The bitmap is built once per show, after the dialog appears, and the same instance is
     * captured by all five buttons, so a shortcut uses the photo of the contact picked most
     * recently before the dialog opened.
     */
    private void showShortcutDialog(Dialog exitDialog, Button amount10000, Button amount20000, Button amount50000,
                                    Button amount100000, Button amount200000, View view) {
        exitDialog.show();
        Bitmap bitmap = null;
        if (contactPhotoUri != null)
            bitmap = createCircularContactBitmap();
        Bitmap finalBitmap = bitmap;
        amount10000.setOnClickListener(v -> addShortcut10000(finalBitmap, exitDialog, v));
        amount20000.setOnClickListener(v -> addShortcut20000(finalBitmap, exitDialog, v));
        amount50000.setOnClickListener(v -> addShortcut50000(finalBitmap, exitDialog, v));
        amount100000.setOnClickListener(v -> addShortcut100000(finalBitmap, exitDialog, v));
        amount200000.setOnClickListener(v -> addShortcut200000(finalBitmap, exitDialog, v));
    }

    /**
     * Creates a shortcut for the picked contact with a fixed amount of 10000 and then closes the
     * dialog. receiverNumber and receiverName are null if no contact has been picked. The four
     * methods below differ only in the amount.
     */
    private void addShortcut10000(Bitmap finalBitmap, Dialog exitDialog, View view) {
        BaseActivity.createShortcut(receiverNumber, receiverName, finalBitmap, 10000, 1);
        exitDialog.dismiss();
    }

    private void addShortcut20000(Bitmap finalBitmap, Dialog exitDialog, View view) {
        BaseActivity.createShortcut(receiverNumber, receiverName, finalBitmap, 20000, 1);
        exitDialog.dismiss();
    }

    private void addShortcut50000(Bitmap finalBitmap, Dialog exitDialog, View view) {
        BaseActivity.createShortcut(receiverNumber, receiverName, finalBitmap, 50000, 1);
        exitDialog.dismiss();
    }

    private void addShortcut100000(Bitmap finalBitmap, Dialog exitDialog, View view) {
        BaseActivity.createShortcut(receiverNumber, receiverName, finalBitmap, 100000, 1);
        exitDialog.dismiss();
    }

    private void addShortcut200000(Bitmap finalBitmap, Dialog exitDialog, View view) {
        BaseActivity.createShortcut(receiverNumber, receiverName, finalBitmap, 200000, 1);
        exitDialog.dismiss();
    }

    /**
     * Draws an opaque circle on a 100x100 transparent bitmap, then draws the contact photo with
     * SRC_IN so only pixels inside the circle survive. If the photo cannot be loaded, the bitmap
     * keeps just the grey circle. If an OutOfMemoryError or NullPointerException occurs, it is
     * caught and whatever bitmap exists is returned, which is null when createBitmap itself
     * failed.
     */
    private Bitmap createCircularContactBitmap() {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        Bitmap bitmap = null;
        try {
            int shapeSize = 100;
            bitmap = Bitmap.createBitmap(shapeSize,
                    shapeSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, shapeSize, shapeSize);

            paint.setAntiAlias(true);

            // Clearing to fully transparent keeps the corners outside the circle transparent after
            // SRC_IN.
            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(0xFF424242);
            // Centre (50, 50) and radius 50 make the circle touch all four edges of the 100x100
            // bitmap.
            canvas.drawCircle(shapeSize / 2, shapeSize / 2,
                    shapeSize / 2, paint);

            // Only the part of the contact photo inside the circle is kept
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            try {
                Bitmap _bmp = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), contactPhotoUri);
                // A null source rect draws the whole photo, scaled to fit the 100x100 circle.
                canvas.drawBitmap(_bmp, null, rect, paint);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Shows only the first card and the prediction frame, gives every amount layout the same card
     * background, and colours the tab matching selectedTab.
     */
    private void setupTabs() {
        CardView card1 = rootView.findViewById(R.id.cardNormal);
        CardView card2 = rootView.findViewById(R.id.cardRows);
        CardView card3 = rootView.findViewById(R.id.cardContact);
        FrameLayout frameLayout = rootView.findViewById(R.id.frameLayout2Prediction);

        secondTab = rootView.findViewById(R.id.row_price_text_view);
        firstTab = rootView.findViewById(R.id.amount_price_text_view);
        thirdTab = rootView.findViewById(R.id.payment_of_contact_text_view);
        fourthTab = rootView.findViewById(R.id.prediction_sim_card_payment_text_view);
        fourthTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);

        selectedColor = ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.colorDarkBlue);
        unselectedColor = ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.colorWhite);
        frameLayout.setVisibility(View.VISIBLE);
        card2.setVisibility(View.INVISIBLE);
        card3.setVisibility(View.INVISIBLE);
        card1.setVisibility(View.VISIBLE);
        amount10000Layout.setBackgroundResource(R.drawable.shortcut_card);
        amount20000Layout.setBackgroundResource(R.drawable.shortcut_card);
        amount50000Layout.setBackgroundResource(R.drawable.shortcut_card);
        amount100000Layout.setBackgroundResource(R.drawable.shortcut_card);
        amount200000Layout.setBackgroundResource(R.drawable.shortcut_card);
        customAmountLayout.setBackgroundResource(R.drawable.shortcut_card);
        highlightTab(selectedColor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 79 is the request code pickContact uses for the contact picker; other codes are ignored.
        if (requestCode == 79) {
            if (resultCode == Activity.RESULT_OK) {
                // Any result other than OK or CANCELED leaves the shortcut button's visibility
                // unchanged.
                shortcutButton.setVisibility(View.VISIBLE);
                onContactPicked(data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                shortcutButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reads the display name, id, photo URI and has-number flag from the picked contact's row,
     * then looks up its phone number by contact id. If the first cursor is empty, the receiver
     * fields keep their previous values.
     */
    public void onContactPicked(Intent data) {
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        Uri uri;
        Cursor cursor1, cursor2;
        uri = data.getData();
        cursor1 = activity.getContentResolver().query(uri, null, null, null, null);
        if (cursor1.moveToFirst()) {
            receiverName = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String contactId = cursor1.getString(cursor1.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String uriString = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
            if (uriString != null) {
                contactPhotoUri = Uri.parse(uriString);
            } else contactPhotoUri = null;
            String hasNumber = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            // A contact without a phone number hides the shortcut button; the number field keeps
            // its text.
            if (hasNumber.equalsIgnoreCase("1")) {
                // Only the first phone row is used when the contact has several numbers.
                cursor2 = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                cursor2.moveToFirst();
                receiverNumber = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Spaces are removed before the prefix check, so "+98 912 345 6789" becomes
                // "+989123456789" and then "09123456789"; "00989123456789" likewise becomes
                // "09123456789".
                receiverNumber = receiverNumber.replace(" ", "");
                // Replace an international prefix with the local leading zero
                if (receiverNumber.substring(0, 1).contains("+")) {
                    receiverNumber = "0" + receiverNumber.substring(3);
                } else if (receiverNumber.substring(0, 2).contains("00")) {
                    receiverNumber = "0" + receiverNumber.substring(4);
                }
                numberInput.setText(receiverNumber);
                cursor2.close();
            } else {
                shortcutButton.setVisibility(View.GONE);
            }
        }
        cursor1.close();
    }

    /**
     * Checks run in a fixed order and each failure stops the payment. The first check is
     * GC.isSimReady; failing it shows a snackbar. The number must then start with "09", be exactly
     * 11 characters and pass GC.isValidNumber. Each of these failures puts its own error on the
     * number field. onResume calls this before clearing fromShortcut, so the shortcut path
     * forwards fromShortcut as true.
     */
    public void startPayment(int amountValue, String number, String amountValueString, boolean custom) {
        Fragment fragment;
        AppCompatActivity activity = (AppCompatActivity) rootView.getContext();
        if (GC.isSimReady(rootView.getContext())) {
            if (isValidMobile(number)) {
                if (number.length() == 11) {
                    if (!GC.getInstance().isValidNumber(number)) {
                        numberInput.setError(getString(R.string.mellicode_is_invalid));
                    } else {
                        fragment = new PrepaidChargeFragment();
                        Bundle data = new Bundle();
                        data.putBoolean("fromShortcut", fromShortcut);
                        data.putString("amountValue", String.valueOf(amountValue));
                        data.putString("realAmountValue", amountValueString);
                        data.putString("receiverNumber", number);
                        data.putBoolean("predictionBuy", predictionBuy);
                        data.putInt("vote", vote);
                        data.putLong("resultId", resultId);
                        data.putBoolean("voteExist", voteExist);
                        data.putInt("weekNumber", weekNumber);
                        if (getFragmentManager() != null) {
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            // The payment screen replaces R.id.main_fragment and is put on the
                            // back stack under "payment", so back returns to this screen.
                            transaction.replace(R.id.main_fragment, fragment, "payment").addToBackStack("payment");
                            // typeCharge is added before setArguments so the payment fragment
                            // receives it. Custom amounts always send 4, and presets send the
                            // selected tab code.
                            data.putInt("typeCharge", custom == true ? 4 : selectedTab);
                            fragment.setArguments(data);
                            transaction.commit();
                        }
                    }
                } else numberInput.setError(getString(R.string.mobile_number_must_be_eleven_digit));
            } else numberInput.setError(getString(R.string.english_mobile_is_not_valid));
        } else
            GC.getInstance().showSnackbar(activity, getString(R.string.no_internet_err_msg));
    }

    /**
     * Colours the tab whose code matches selectedTab and resets the other three. A code other than
     * 3, 5, 6 or 8 changes nothing.
     */
    private void highlightTab(int color) {
        if (selectedTab == 3) {
            firstTab.setBackgroundColor(color);
            secondTab.setBackgroundColor(unselectedColor);
            thirdTab.setBackgroundColor(unselectedColor);
            fourthTab.setBackgroundColor(unselectedColor);
        }

        if (selectedTab == 5) {
            secondTab.setBackgroundColor(color);
            firstTab.setBackgroundColor(unselectedColor);
            thirdTab.setBackgroundColor(unselectedColor);
            fourthTab.setBackgroundColor(unselectedColor);
        }

        if (selectedTab == 6) {
            thirdTab.setBackgroundColor(color);
            firstTab.setBackgroundColor(unselectedColor);
            secondTab.setBackgroundColor(unselectedColor);
            fourthTab.setBackgroundColor(unselectedColor);
        }

        if (selectedTab == 8) {
            fourthTab.setBackgroundColor(color);
            firstTab.setBackgroundColor(unselectedColor);
            secondTab.setBackgroundColor(unselectedColor);
            thirdTab.setBackgroundColor(unselectedColor);
        }
    }

    /**
     * Checks only the prefix; startPayment checks the length of 11 separately.
     */
    private boolean isValidMobile(String mobile) {
        return (mobile.startsWith("09"));
    }

    /**
     * Besides recolouring, each branch records the tab code that startPayment later sends as
     * typeCharge.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == firstTab.getId()) {
            firstTab.setBackgroundColor(selectedColor);
            secondTab.setBackgroundColor(unselectedColor);
            thirdTab.setBackgroundColor(unselectedColor);
            fourthTab.setBackgroundColor(unselectedColor);
            selectedTab = 3;
        } else if (v.getId() == secondTab.getId()) {
            secondTab.setBackgroundColor(selectedColor);
            firstTab.setBackgroundColor(unselectedColor);
            thirdTab.setBackgroundColor(unselectedColor);
            fourthTab.setBackgroundColor(unselectedColor);
            selectedTab = 5;
        } else if (v.getId() == thirdTab.getId()) {
            thirdTab.setBackgroundColor(selectedColor);
            firstTab.setBackgroundColor(unselectedColor);
            secondTab.setBackgroundColor(unselectedColor);
            fourthTab.setBackgroundColor(unselectedColor);
            selectedTab = 6;
        } else if (v.getId() == fourthTab.getId()) {
            fourthTab.setBackgroundColor(selectedColor);
            firstTab.setBackgroundColor(unselectedColor);
            secondTab.setBackgroundColor(unselectedColor);
            thirdTab.setBackgroundColor(unselectedColor);
            selectedTab = 8;
        }
    }
}
