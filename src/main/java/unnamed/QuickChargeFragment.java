/*
 * Lets the user choose a mobile number and a charge amount, then passes both to a
 * PrepaidChargeFragment that replaces this one in R.id.main_fragment. The number can be typed,
 * filled from a saved preference, or taken from a contact chosen in the system picker, and every
 * payment path goes through startPayment, which checks the number and builds the payment
 * arguments. Arguments read in onCreateView set the mode: a home-screen shortcut can start payment
 * by itself on the first onResume, and a prediction purchase leaves one fixed amount visible and
 * forwards its vote fields. After a contact pick, a dialog can add a shortcut for that contact at
 * a fixed amount, with a round icon made from the contact's photo. The tab held in selectedTab is
 * sent as typeCharge unless the amount was typed by hand.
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

/**
 * Handles clicks on the two tab views itself through onClick; every other listener is a lambda
 * bound in setupViews or its helpers.
 */
public class QuickChargeFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    /**
     * True only while a shortcut launch is still pending; onResume clears it after the automatic
     * payment.
     */
    private boolean fromShortcut=false;
    private String chargeNumber;
    /**
     * Face value sent by the shortcut, matched against the five fixed amounts in onResume.
     */
    private int widgetChargeAmount;
    private EditText numberET,amountET;
    private LinearLayout ten,twenty,fifty,hundred,twoHundred,custom;
    private CardView predictionCard;
    /**
     * When set, the vote, resultId, voteExist and weekNumber fields are passed to the payment
     * screen, and gameAmount decides which amount option stays visible.
     */
    private boolean predictionBuy=false;
    private boolean voteExist=false;
    private int vote=0;
    private int weekNumber=0;
    private int gameAmount=0;
    private long resultId=0;
    /**
     * Set by loadContact from the picked contact's photo column; null means the shortcut gets no
     * bitmap.
     */
    private Uri photoURI=null;
    private Button shortcutButton;
    /**
     * Name and normalized number of the last picked contact, used by the shortcut creators.
     * c_phoneNo is only updated when the contact has a phone number.
     */
    private String c_name, c_phoneNo;

    // 21 = second tab selected, 22 = first tab selected
    private int selectedTab=21;
    private TextView first,second;
    /**
     * Tab background colors, filled in setupTabsAndColors and used by highlightTab and onClick.
     */
    private int selectedColor,unselectedColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView= inflater.inflate(R.layout.fragment_quick_charge, container, false);
        // Arguments must be read before setupViews, because setupAmountOptions uses predictionBuy
        // and gameAmount to choose which options to show. Without arguments every field keeps its
        // default, so the screen opens in plain manual mode.
        Bundle b=getArguments();
        if (b!=null){
            fromShortcut=b.getBoolean("fromShortcut");
            chargeNumber=b.getString("chargeNumber");
            widgetChargeAmount=b.getInt("widgetChargeAmount");
            predictionBuy=b.getBoolean("predictionBuy");
            // The prediction fields are read only for a prediction purchase; otherwise they stay 0
            // or false and are still forwarded as those defaults.
            if (predictionBuy){
                vote=b.getInt("vote");
                resultId=b.getLong("resultId");
                voteExist=b.getBoolean("voteExist");
                weekNumber=b.getInt("weekNumber");
                gameAmount=b.getInt("gameAmount");
            }
        }

        setupViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A shortcut starts its payment on the first resume only: fromShortcut is cleared after
        // it, so coming back to the app does not push the payment again. A shortcut amount other
        // than the five listed starts nothing.
        if (fromShortcut){
            // Each case passes a fixed price next to the face value. The price is 109% of the face
            // value, for example 10000 gives 10900, the same pairs the amount buttons use.
            // startPayment runs while fromShortcut is still true, so the payment bundle carries
            // fromShortcut=true.
            switch (widgetChargeAmount) {
                case 10000:
                    startPayment(Integer.parseInt("10900"), chargeNumber, String.valueOf(widgetChargeAmount),false);
                    break;
                case 20000:
                    startPayment(Integer.parseInt("21800"), chargeNumber, String.valueOf(widgetChargeAmount),false);
                    break;
                case 50000:
                    startPayment(Integer.parseInt("54500"), chargeNumber, String.valueOf(widgetChargeAmount),false);
                    break;
                case 100000:
                    startPayment(Integer.parseInt("109000"), chargeNumber, String.valueOf(widgetChargeAmount),false);
                    break;
                case 200000:
                    startPayment(Integer.parseInt("218000"), chargeNumber, String.valueOf(widgetChargeAmount),false);
                    break;
            }
            fromShortcut=false;
        }
    }

    private void setupViews() {
        numberET =(EditText) rootView.findViewById(R.id.quick_charge_number_et);
        amountET =(EditText) rootView.findViewById(R.id.quick_charge_amount_et);
        predictionCard=(CardView) rootView.findViewById(R.id.predictions_buy_card);

        // The view's context is cast to AppCompatActivity, so the fragment needs an
        // AppCompatActivity host. This reference is captured for the contact picker.
        final AppCompatActivity c = (AppCompatActivity) rootView.getContext();

        ((Button)rootView.findViewById(R.id.ratel)).setOnClickListener(v -> fillSavedNumber(v));

        ((Button)rootView.findViewById(R.id.contact_pick)).setOnClickListener(v -> pickContact(c, v));

        // Users flagged as not registered have no saved number to fill, so the button is hidden
        // but still takes up its space.
        if (PrefsHelper.getBoolean2(GC.getInstance().getAppContext(),"not_registered",false)){
            rootView.findViewById(R.id.ratel).setVisibility(View.INVISIBLE);
        }

        // setupAmountOptions must run first: it assigns the option layouts that setupTabsAndColors
        // gives backgrounds to, and calling them in the other order would dereference null fields.
        setupAmountOptions();

        setupTabsAndColors();
    }

    private void fillSavedNumber(View v) {
        String originalNumber="";
        // An empty preference leaves whatever is already in the number field.
        originalNumber=PrefsHelper.getString2(GC.getInstance().getAppContext(),"originalNumber", "");
        if (!originalNumber.equals(""))
            numberET.setText(originalNumber);
    }

    private void pickContact(AppCompatActivity activity, View v) {
        // Both contacts and storage permission are required, storage presumably so the contact
        // photo can be read later. If either is missing, both are requested instead of opening the
        // picker.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) ==PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(rootView.getContext(),Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // 79 is the request code that onActivityResult matches.
            startActivityForResult(intent, 79);
        }
        else
            ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE}, 79);
    }

    private void setupAmountOptions() {
        shortcutButton=(Button)rootView.findViewById(R.id.add_shortcut);

        ten =(LinearLayout) rootView.findViewById(R.id.ten_thousand);
        twenty =(LinearLayout) rootView.findViewById(R.id.twenty_thousand);
        fifty =(LinearLayout) rootView.findViewById(R.id.fifty_thousand);
        hundred =(LinearLayout) rootView.findViewById(R.id.hundred_thousand);
        twoHundred =(LinearLayout) rootView.findViewById(R.id.two_hundred_thousand);
        custom =(LinearLayout) rootView.findViewById(R.id.customAmount);

        final AppCompatActivity c = (AppCompatActivity) rootView.getContext();

        // For a prediction purchase only the option matching gameAmount stays visible. 1000 maps
        // to the ten-thousand option, 2000 to twenty and so on up to 20000. The custom option is
        // never hidden, and any other gameAmount leaves all five visible.
        if (predictionBuy){
            predictionCard.setVisibility(View.INVISIBLE);
            switch (gameAmount){
                case 1000:
                    ten.setVisibility(View.VISIBLE);
                    twenty.setVisibility(View.INVISIBLE);
                    fifty.setVisibility(View.INVISIBLE);
                    hundred.setVisibility(View.INVISIBLE);
                    twoHundred.setVisibility(View.INVISIBLE);
                    break;
                case 2000:
                    ten.setVisibility(View.INVISIBLE);
                    twenty.setVisibility(View.VISIBLE);
                    fifty.setVisibility(View.INVISIBLE);
                    hundred.setVisibility(View.INVISIBLE);
                    twoHundred.setVisibility(View.INVISIBLE);
                    break;
                case 5000:
                    ten.setVisibility(View.INVISIBLE);
                    twenty.setVisibility(View.INVISIBLE);
                    fifty.setVisibility(View.VISIBLE);
                    hundred.setVisibility(View.INVISIBLE);
                    twoHundred.setVisibility(View.INVISIBLE);
                    break;
                case 10000:
                    ten.setVisibility(View.INVISIBLE);
                    twenty.setVisibility(View.INVISIBLE);
                    fifty.setVisibility(View.INVISIBLE);
                    hundred.setVisibility(View.VISIBLE);
                    twoHundred.setVisibility(View.INVISIBLE);
                    break;
                case 20000:
                    ten.setVisibility(View.INVISIBLE);
                    twenty.setVisibility(View.INVISIBLE);
                    fifty.setVisibility(View.INVISIBLE);
                    hundred.setVisibility(View.INVISIBLE);
                    twoHundred.setVisibility(View.VISIBLE);
                    break;
            }
        }

        ten.setOnClickListener(v->{
            onTenThousandClick(v);
        });
        twenty.setOnClickListener(v->{
            onTwentyThousandClick(v);
        });
        fifty.setOnClickListener(v->{
            onFiftyThousandClick(v);
        });
        hundred.setOnClickListener(v->{
            onHundredThousandClick(v);
        });
        twoHundred.setOnClickListener(v->{
            onTwoHundredThousandClick(v);
        });

        custom.setOnClickListener(v->{
            onCustomAmountClick(c, v);
        });
        // Built once per view. showShortcutDialog rebinds its buttons on every show.
        final Dialog dialogShortcut = new Dialog(c);
        dialogShortcut.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogShortcut.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogShortcut.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogShortcut.setContentView(R.layout.dialog_shortcut);
        Button twentyShortcut = (Button) dialogShortcut.findViewById(R.id.twenty);
        Button tenShortcut = (Button) dialogShortcut.findViewById(R.id.ten);
        Button fiftyShortcut = (Button) dialogShortcut.findViewById(R.id.fifty);
        Button hundredShortcut = (Button) dialogShortcut.findViewById(R.id.hundred);
        Button twoHundredShortcut = (Button) dialogShortcut.findViewById(R.id.twoHundred);

        // Cancelling by back press or an outside tap dismisses the dialog, so it can be shown
        // again later.
        dialogShortcut.setOnCancelListener(di->{
            dismissDialog(dialogShortcut, di);
        });

        // The shortcut button becomes visible only after a successful contact pick (see
        // onActivityResult), so c_name is normally set by the time this runs.
        shortcutButton.setOnClickListener(v->{
            showShortcutDialog(dialogShortcut, tenShortcut, twentyShortcut, fiftyShortcut, hundredShortcut, twoHundredShortcut, v);
        });


    }

    private void onTenThousandClick(View v) {
        // Each fixed option pairs its price with its face value, as in onResume, and reads the
        // number from the field at click time.
        startPayment(Integer.parseInt("10900"), numberET.getText().toString(), String.valueOf(10000),false);
    }
    private void onTwentyThousandClick(View v) {
        startPayment(Integer.parseInt("21800"), numberET.getText().toString(), String.valueOf(20000),false);
    }
    private void onFiftyThousandClick(View v) {
        startPayment(Integer.parseInt("54500"), numberET.getText().toString(), String.valueOf(50000),false);
    }
    private void onHundredThousandClick(View v) {
        startPayment(Integer.parseInt("109000"), numberET.getText().toString(), String.valueOf(100000),false);
    }
    private void onTwoHundredThousandClick(View v) {
        startPayment(Integer.parseInt("218000"), numberET.getText().toString(), String.valueOf(200000), false);
    }
    private void onCustomAmountClick(AppCompatActivity c, View v) {
        try {
            // Empty or non-numeric input throws NumberFormatException and falls through to the
            // catch, which shows the same message as the range checks.
            int chargeAmount= Integer.parseInt(amountET.getText().toString());
            // The amount must be a multiple of 100 and at least 20000. For example, 25000 passes,
            // 25050 fails the first check, and 15000 fails the second.
            if (chargeAmount%100==0){
                if (chargeAmount>=20000){
                    int amount=(int)GC.getInstance().addTax(String.valueOf(chargeAmount));
                    // As with the fixed options, amount carries the value returned by addTax and
                    // realAmount the face value; typeCharge becomes 44.
                    startPayment(amount, numberET.getText().toString(), String.valueOf(chargeAmount),true);
                }else {
                    GC.getInstance().showSnackbar(c, "مبلغ باید ضریب هزار ریال باشد و حداقل مبلغ بیست هزار ریال است.");
                }
            }else {
                GC.getInstance().showSnackbar(c, "مبلغ باید ضریب هزار ریال باشد و حداقل مبلغ بیست هزار ریال است.");
            }
        }catch (Exception ex){
            ex.printStackTrace();
            GC.getInstance().showSnackbar(c, "مبلغ باید ضریب هزار ریال باشد و حداقل مبلغ بیست هزار ریال است.");
        }
    }

    /**
     * Static helper shaped to fit the cancel listener; the DialogInterface argument is unused.
     */
    private static void dismissDialog(Dialog dialog, DialogInterface di) {
        dialog.dismiss();
    }

    private void showShortcutDialog(Dialog dialog,
                                 Button tenShortcut,
                                 Button twentyShortcut,
                                 Button fiftyShortcut,
                                 Button hundredShortcut,
                                 Button twoHundredShortcut, View v){
        // The icon is rebuilt from the current photoURI on every show and the button listeners are
        // rebound, so the latest picked contact is used. A contact without a photo gives a null
        // bitmap.
        dialog.show();
        Bitmap bitmap=null;
        if (photoURI!=null){
            bitmap=createContactCircleBitmap();
        }
        Bitmap finalBitmap = bitmap;
        tenShortcut.setOnClickListener(v1 -> {
            addShortcutTenThousand(finalBitmap, dialog, v1);
        });
        twentyShortcut.setOnClickListener(v1 -> {
            addShortcutTwentyThousand(finalBitmap, dialog, v1);
        });
        fiftyShortcut.setOnClickListener(v1 -> {
            addShortcutFiftyThousand(finalBitmap, dialog, v1);
        });
        hundredShortcut.setOnClickListener(v1 -> {
            addShortcutHundredThousand(finalBitmap, dialog, v1);
        });
        twoHundredShortcut.setOnClickListener(v1 -> {
            addShortcutTwoHundredThousand(finalBitmap, dialog, v1);
        });
    }



    private void addShortcutTenThousand(Bitmap finalBitmap, Dialog dialog, View v) {
        // The shortcut carries the contact's number and name and the face value, which reach
        // onResume as chargeNumber and widgetChargeAmount when the shortcut is used, judging by
        // the argument keys read there.
        BaseActivity.createShortcut(c_phoneNo, c_name, finalBitmap, 10000, 2);
        dialog.dismiss();
    }
    private void addShortcutTwentyThousand(Bitmap finalBitmap, Dialog dialog, View v) {
        BaseActivity.createShortcut(c_phoneNo, c_name, finalBitmap, 20000, 2);
        dialog.dismiss();
    }
    private void addShortcutFiftyThousand(Bitmap finalBitmap, Dialog dialog, View v) {
        BaseActivity.createShortcut(c_phoneNo, c_name, finalBitmap, 50000, 2);
        dialog.dismiss();
    }
    private void addShortcutHundredThousand(Bitmap finalBitmap, Dialog dialog, View v) {
        BaseActivity.createShortcut(c_phoneNo, c_name, finalBitmap, 100000, 2);
        dialog.dismiss();
    }
    private void addShortcutTwoHundredThousand(Bitmap finalBitmap, Dialog dialog, View v) {
        BaseActivity.createShortcut(c_phoneNo, c_name, finalBitmap, 200000, 2);
        dialog.dismiss();
    }

    /**
     * Produces a 100x100 round avatar. An opaque circle is drawn first, then SRC_IN keeps the
     * photo's pixels only where the circle is. The whole photo is drawn, scaled to 100x100. If
     * the photo fails to load, the grey circle alone is returned. If allocation fails, the result
     * may be null.
     */
    private Bitmap createContactCircleBitmap() {
        final AppCompatActivity c = (AppCompatActivity) rootView.getContext();
        Bitmap bitmap=null;
        try {
            bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas c1 = new Canvas(bitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, 100, 100);
            paint.setAntiAlias(true);
            // Clearing to transparent first leaves the corners outside the circle empty, so the
            // icon is round.
            c1.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            c1.drawCircle(50f, 50f, 50f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            try {
                // An IOException from loading the photo is caught here, which leaves the grey
                // circle already drawn.
                Bitmap profileBitmap = MediaStore.Images.Media.getBitmap(
                        c.getContentResolver(), photoURI);
                c1.drawBitmap(profileBitmap, null, rect, paint);

            } catch (IOException e) {
                e.printStackTrace();

            }

        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }     catch (java.lang.OutOfMemoryError oe) {
            oe.printStackTrace();
        }
        return bitmap;
    }


    private void setupTabsAndColors() {
        CardView card1 = (CardView) rootView.findViewById(R.id.card_1);
        CardView card2 = (CardView) rootView.findViewById(R.id.card_2);
        CardView card3 = (CardView) rootView.findViewById(R.id.card_3);
        FrameLayout tabCard = (FrameLayout) rootView.findViewById(R.id.tab_card);

        first = (TextView) rootView.findViewById(R.id.first_tab);
        second = (TextView) rootView.findViewById(R.id.second_tab);

        first.setOnClickListener(this);
        second.setOnClickListener(this);

        selectedColor = ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.primary_btn_background);
        unselectedColor = ContextCompat.getColor(GC.getInstance().getAppContext(), R.color.primaryColorDark);


            // The screen always opens on the second tab with card2 shown, matching the initial
            // selectedTab of 21. The amount options get a transparent background, and highlightTab
            // paints the second tab.
            tabCard.setVisibility(View.VISIBLE);
            card2.setVisibility(View.VISIBLE);
            card1.setVisibility(View.INVISIBLE);
            card3.setVisibility(View.INVISIBLE);
            ten.setBackgroundResource(R.drawable.item_bg_trans);
            twenty.setBackgroundResource(R.drawable.item_bg_trans);
            fifty.setBackgroundResource(R.drawable.item_bg_trans);
            hundred.setBackgroundResource(R.drawable.item_bg_trans);
            twoHundred.setBackgroundResource(R.drawable.item_bg_trans);
            custom.setBackgroundResource(R.drawable.item_bg_trans);
            highlightTab(selectedColor);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the contact picker's request code are handled. A pick shows the
        // shortcut button and loads the contact, and a cancel hides the button again.
        if (requestCode == 79) {
            if (resultCode == Activity.RESULT_OK) {
                shortcutButton.setVisibility(View.VISIBLE);
                loadContact(data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                shortcutButton.setVisibility(View.GONE);
            }
        }
    }

    public void loadContact(Intent data) {

        final AppCompatActivity c = (AppCompatActivity) rootView.getContext();

        String phoneNo = null;


        Uri uri = data.getData();
        // The picker returns a single contact URI. Only the first row is read, and name, photo and
        // id come from it.
        Cursor cursor = c.getContentResolver().query(uri, null, null, null, null);
        if (cursor.moveToFirst()) {

            c_name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));


            // The contact id selects that contact's rows in the phone-number table below.
            String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String uriContact = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

            // The photo is reset to null when the contact has none, so an earlier contact's photo
            // is not reused for the shortcut.
            if (uriContact != null) {
                photoURI = Uri.parse(uriContact);
            } else {
                photoURI = null;
            }


            // let's just get the first phone
            String hasPhone = cursor.getString(cursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));

            // HAS_PHONE_NUMBER is "1" when the contact has at least one number; otherwise the
            // number field and c_phoneNo stay as they were.
            if (hasPhone.equalsIgnoreCase("1")) {
                Cursor phones = c.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                phones.moveToFirst();
                phoneNo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Spaces are removed, and an international prefix is turned into a leading 0 by
                // dropping "+" and two digits, or "00" and two digits. For example, "+98 912 345
                // 6789" becomes "+989123456789", then "09123456789"; "00989123456789" also becomes
                // "09123456789".
                phoneNo = phoneNo.replace(" ", "");
                if (phoneNo.substring(0,1).contains("+")){
                    phoneNo = "0" + phoneNo.substring(3);
                }
                else if (phoneNo.substring(0,2).contains("00")){
                    phoneNo = "0" + phoneNo.substring(4);
                }
                c_phoneNo = phoneNo;
                numberET.setText(phoneNo);
                phones.close();
            }

        }
        cursor.close();
    }



    public void startPayment(int amount, String chargeNumber, String realAmount,boolean otherAmount){
        final AppCompatActivity c = (AppCompatActivity) rootView.getContext();
        // The checks stop at the first failure, in this order: SIM ready, starts with "09",
        // exactly 11 characters, then GC.isValidNumber. The first three failures set an error on
        // numberET, even when the number came from a shortcut. If the SIM is not ready, a
        // connection-failure message is shown instead.
        if (GC.isSimReady(rootView.getContext())) {

            if (!isValidMobile(chargeNumber)) {
                numberET.setError(getString(R.string.mobileInvalid));
            } else if (chargeNumber.length() != 11) {
                numberET.setError(getString(R.string.mobile11digits));
            } else if (!GC.getInstance().isValidNumber(chargeNumber)) {
                numberET.setError(getString(R.string.netAlert1));
            } else {
                Fragment paymentFragment = new PrepaidChargeFragment();
                Bundle b = new Bundle();
                b.putBoolean("fromShortcut", fromShortcut);
                // amountValue is the price passed in and realAmountValue the face value. Both are
                // sent as strings.
                b.putString("amountValue", String.valueOf(amount));
                b.putString("realAmountValue", realAmount);
                b.putString("receiverNumber", chargeNumber);
                b.putBoolean("predictionBuy", predictionBuy);
                b.putInt("vote",vote);
                b.putLong("resultId",resultId);
                b.putBoolean("voteExist",voteExist);
                b.putInt("weekNumber",weekNumber);
                // Without a fragment manager, which happens when the fragment is detached, nothing
                // is committed and the click does nothing.
                if (getFragmentManager() != null) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // Added to the back stack, so pressing back returns to this screen. typeCharge
                    // and the arguments are set before commit, so the new fragment receives them.
                    transaction.replace(R.id.main_fragment, paymentFragment, "payment").addToBackStack("payment");
                    // 44 marks a custom amount, otherwise the selected tab is sent
                    b.putInt("typeCharge",otherAmount? 44 : selectedTab);
                    paymentFragment.setArguments(b);
                    transaction.commit();
                }

            }
        } else {
            GC.getInstance().showSnackbar(c, getString(R.string.connectionFail));
        }
    }

    private void highlightTab(int color) {
        // Only 21 and 22 are painted; any other selectedTab value leaves both tab colors
        // unchanged.
        if (selectedTab==22){
            first.setBackgroundColor(color);
            second.setBackgroundColor(unselectedColor);
        }
        if (selectedTab==21){
            second.setBackgroundColor(color);
            first.setBackgroundColor(unselectedColor);
        }
    }

    private boolean isValidMobile(String phone) {
        // Checks only the "09" prefix; length and operator checks follow in startPayment.
        return phone.startsWith("09");
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view id. Selecting a tab repaints both tabs and records 21 or 22,
        // which startPayment sends as typeCharge for the fixed amounts.
        if (v.getId() == second.getId()) {
            second.setBackgroundColor(selectedColor);
            first.setBackgroundColor(unselectedColor);
            selectedTab = 21;
        } else if (v.getId() == first.getId()) {
            second.setBackgroundColor(unselectedColor);
            first.setBackgroundColor(selectedColor);
            selectedTab = 22;
        }
    }
}
