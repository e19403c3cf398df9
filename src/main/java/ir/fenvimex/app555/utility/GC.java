/*
 * Application subclass that holds app-wide state and shared helpers. onCreate stores the
 * application context in a static field, overrides the sans-serif font, loads two typefaces into
 * static fields and starts Firebase and analytics. Helpers that read resources, system services,
 * preferences or the database go through that static context, so they depend on onCreate having
 * run. The helpers group into phone-prefix classification and validation, credit-score updates,
 * snackbar display, card masking and bank lookup by the first six digits, cursor editing of an
 * EditText, and logout navigation.
 */
package ir.fenvimex.app555.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.activity.BaseActivity;

import java.util.Arrays;

import unnamed.AppDatabaseHelper;
import unnamed.CounterQuad;
import unnamed.DualSimInfo;
import unnamed.FontHelper;
import unnamed.LabelCountHolder;
import unnamed.PrefsHelper;
import unnamed.TextRankSummary;

public class GC extends Application {

    /**
     * Reassigned and recycled on every isValidNumber call, so its contents cannot be read
     * afterwards.
     */
    public TypedArray blockedNumbers;
    private static GC instance;
    /**
     * Set in onCreate; every helper that reads it hits a null reference if it runs before then.
     */
    private static Context appContext;
    public static Typeface iranSansTypeface;
    public static Typeface timesTypeface;

    public FirebaseAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        FontHelper.overrideFont(appContext, "SANS_SERIF", "fonts/iran_sans.ttf");
        iranSansTypeface = Typeface.createFromAsset(getAssets(), "fonts/iran_sans.ttf");
        timesTypeface = Typeface.createFromAsset(getAssets(), "fonts/times.ttf");
        FirebaseApp.initializeApp(this);
        FirebaseApp.getApps(this);

        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Builds an instance only when none is stored. getAppContext and most helpers read the static
     * appContext, so they work on whichever object this returns once onCreate has run.
     */
    public static GC getInstance() {
        if (instance == null) {
            instance = new GC();
        }
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Expects a four-digit prefix such as "0935". Returns 1, 2, 3 or 4 according to the list that
     * matches, and 5 when no list matches.
     */
    public static int getOperatorId(final String prefix) {
        final String[] mciPrefixes = new String[]{"0910", "0919", "0990", "0911", "0991"};
        final String[] rightelPrefixes = new String[]{"0920", "0921", "0922"};
        final String[] irancellPrefixes = new String[]{"0930", "0933", "0935", "0936", "0937", "0938", "0939", "0901", "0902", "0903"};
        final String[] taliaPrefixes = new String[]{"0932"};

        // Every prefix starting with "091" returns 1 before any list is checked, so the first
        // list's lookup only decides "0990" and "0991".
        if (prefix.startsWith("091")) {
            return 1;
        }

        if (Arrays.asList(mciPrefixes).contains(prefix)) {
            return 1;
        }

        if (Arrays.asList(rightelPrefixes).contains(prefix)) {
            return 3;
        }

        // The single-entry list is checked before the last list. For example, "0932" returns 4,
        // while "0935" misses three lists and returns 2.
        if (Arrays.asList(taliaPrefixes).contains(prefix)) {
            return 4;
        }

        if (Arrays.asList(irancellPrefixes).contains(prefix)) {
            return 2;
        }

        return 5;
    }

    /**
     * True when either SIM slot reports ready.
     */
    public static boolean isSimReady(Context context) {
        DualSimInfo info = DualSimInfo.getInstance(context);
        return info.isSimReadySlot1() || info.isSimReadySlot2();
    }

    /**
     * Adds one point per thousand of the amount, with a minimum of one, to the valid or invalid
     * score. For example, "12,500" becomes "12500" and adds 12, while "500" gives 0 and is raised
     * to 1.
     */
    public static void changeCredit(boolean valid, String amount) {
        // Strips both ASCII commas and Arabic commas (U+060C); any other non-digit makes
        // Integer.valueOf throw NumberFormatException.
        String cleared = amount.replaceAll(",", "").replaceAll("\u060c", "");
        AppDatabaseHelper dbHandler = new AppDatabaseHelper(appContext);
        CounterQuad cc = dbHandler.getScore(dbHandler);
        int count = Integer.valueOf(cleared) / 1000;
        if (count < 1) {
            count = 1;
        }
        if (valid) {
            cc.setValidScore(cc.getValidScore() + count);
        } else {
            cc.setInvalidScore(cc.getInvalidScore() + count);
        }
        cc.setSent(0);
        // Saves over the existing score when there is one, otherwise inserts the first one.
        if (dbHandler.hasScore(dbHandler)) {
            dbHandler.saveScore(cc, dbHandler);
        } else {
            dbHandler.insertScore(cc, dbHandler);
        }
    }

    /**
     * Hides the soft keyboard first so it does not cover the snackbar, then shows a long snackbar
     * whose body is a custom layout with the message and a dismiss button.
     */
    public void showSnackbar(Activity activity, String msg) {
        // Showing Snackbar
        View mainView = activity.findViewById(android.R.id.content);
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
        // The built-in text is left empty because the inflated view shows the message instead.
        final Snackbar snackbar = Snackbar.make(mainView, "", Snackbar.LENGTH_LONG);
        final Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        final View snackView = activity.getLayoutInflater().inflate(R.layout.layout_snackbar, null);
        TextView snackText = snackView.findViewById(R.id.snack_msg);
        Button snackButton = snackView.findViewById(R.id.snack_btn);
        snackText.setText(msg);
        snackText.setTextColor(Color.WHITE);
        snackButton.setOnClickListener(view -> dismissSnackbar(snackbar, view));
        // Index 0 places the custom view before the snackbar's own children.
        layout.addView(snackView, 0);
        snackbar.show();
    }

    private static void dismissSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    /**
     * Replaces characters 7 through 13 with 'x' and keeps the rest, so num needs at least 14
     * characters or setCharAt throws. For example, "1234-5678-9012-3456" becomes
     * "1234-56xxxxxxx-3456", dashes included.
     */
    public StringBuilder maskCardNumber(String num) {
        StringBuilder sb = new StringBuilder(num);
        sb.setCharAt(7, 'x');
        sb.setCharAt(8, 'x');
        sb.setCharAt(9, 'x');
        sb.setCharAt(10, 'x');
        sb.setCharAt(11, 'x');
        sb.setCharAt(12, 'x');
        sb.setCharAt(13, 'x');
        return sb;
    }

    /**
     * Expects one leading digit, a three-digit operator code, then at least three digits. For
     * example, "09171234567" gives op "917" and block "123"; blocked entries are matched against
     * "917123". A non-digit in block throws NumberFormatException.
     */
    public boolean isValidNumber(String number) {
        String withoutZero = number.substring(1, number.length());

        String op = withoutZero.substring(0, 3);
        final String block = withoutZero.substring(3, 6);

        final int blockValue = Integer.valueOf(block);

        // Compares op plus block against the blocked list before any range check, so a listed
        // six-digit entry rejects the number even for codes that otherwise always pass. The array
        // is recycled on both exit paths.
        blockedNumbers = appContext.getResources().obtainTypedArray(R.array.blocked_numbers);
        for (int i = 0; i < blockedNumbers.length(); i++) {
            final String blockedNumber = blockedNumbers.getString(i);
            if (blockedNumber.equals(op + block)) {
                blockedNumbers.recycle();
                return false;
            }
        }
        blockedNumbers.recycle();

        // a number is valid when its three digits after the operator code fall outside the listed ranges
        switch (op) {
            // Codes 901, 902, 921 and 922 and any unlisted code pass. Codes 912, 920 and 932
            // always fail, and the others depend on their range helper.
            case "901":
                return true;

            case "902":
                return true;

            case "911":
                return !isInRange911(blockValue);

            case "912":
                return false;

            case "913":
                return !isInRange913(blockValue);

            case "914":
                return !isInRange914(blockValue);

            case "915":
                return !isInRange915(blockValue);

            case "916":
                return !isInRange916(blockValue);

            case "917":
                return !isInRange917(blockValue);

            // For 918, block 140 falls in the gap between 137 to 139 and 141 to 144, so it is
            // outside every range and the number passes, while block 141 fails.
            case "918":
                return !isInRange918(blockValue);

            case "920":
                return false;

            case "921":
                return true;

            case "922":
                return true;

            case "932":
                return false;

            default:
                return true;

        }
    }

    public String getSubscriberId() {

        // Returns the subscriber id only when READ_PHONE_STATE is granted and the telephony
        // service exists; in every other case it returns null.
        TelephonyManager mgr = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        int hasReadPhoneStatePermission = ActivityCompat.checkSelfPermission(appContext, android.Manifest.permission.READ_PHONE_STATE);
        String subscriberId;
        if (hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
            if (mgr != null) {
                subscriberId = mgr.getSubscriberId();
                return subscriberId;
            }
        } else if (appContext instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) appContext, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 102);
        }

        return null;
    }

    public void logoutToRegister(Activity activity) {
        // Preferences are cleared at once on the calling thread. The navigation is posted to the
        // main looper so it runs on the UI thread whichever thread calls this, and with a null
        // activity only the preferences are cleared.
        PrefsHelper.clearPreferences(getInstance().getAppContext());
        if (activity != null) {
            new Handler(Looper.getMainLooper()).post(() -> goToRegister(activity));
        }
    }

    private static void goToRegister(Activity activity) {
        Intent intent = new Intent(activity, BaseActivity.class);
        intent.putExtra("container", "register");
        activity.startActivity(intent);
        // Finishing the current screen means back does not return to it.
        activity.finish();
    }

    /**
     * Inserts text at the cursor, or at the start when there is no selection (getSelectionStart is
     * -1), then moves the cursor past it. For example, "123" with the cursor at 1 and text "9"
     * gives "1923" with the cursor at 2.
     */
    public void insertText(EditText editText, String text) {
        String oldText = editText.getText().toString();
        int index = 0;
        if (editText.getSelectionStart() >= 0) {
            index = editText.getSelectionStart();
        }

        StringBuilder newText = new StringBuilder(oldText);
        newText.insert(index, text);
        editText.setText(newText.toString());

        // setText resets the cursor, so it has to be placed again here.
        editText.setSelection(index + text.length());
    }

    /**
     * Works like backspace: removes the character before the cursor and moves the cursor back one.
     * At position 0, or with no selection, nothing changes.
     */
    public void deleteChar(EditText editText) {
        String oldText = editText.getText().toString();
        int index = 0;
        if (editText.getSelectionStart() >= 0) {
            index = editText.getSelectionStart();
        }

        StringBuilder newText = new StringBuilder(oldText);

        if (index > 0) {
            newText.deleteCharAt(index - 1);
            editText.setText(newText.toString());

            editText.setSelection(index - 1);
        }
    }

    /**
     * cardInfo keeps the number as given, dashes included, while matching uses only the first six
     * characters after the dashes are removed; fewer than six throws.
     */
    public TextRankSummary fillBankInfo(String numberCard, TextRankSummary cardInfo, TypedArray cardPrefixes, TypedArray drawables, String[] bankNames) {

        cardInfo.setText(numberCard);

        numberCard = numberCard.replaceAll("-", "");
        numberCard = numberCard.substring(0, 6);

        // There is no break, so when several prefixes match, the last match sets the icon and
        // name. Each match also sets the date to the current time in milliseconds as a string, and
        // with no match only the text changes.
        for (int i = 0; i < cardPrefixes.length(); i++) {
            if (cardPrefixes.getString(i).equals(numberCard)) {
                cardInfo.setIcon(drawables.getResourceId(i, 0));
                cardInfo.setName(bankNames[i]);
                cardInfo.setDate(String.valueOf(System.currentTimeMillis()));
            }
        }
        return cardInfo;
    }

    /**
     * Looks up the bank icon and name by the card's first six digits. An empty number, a null
     * number or any length other than 16 or 19 returns the defaults of an empty name and icon 0.
     */
    public LabelCountHolder getCardInfo(final String numberCard) {
        LabelCountHolder item = new LabelCountHolder();
        item.setBankName("");
        item.setIconResId(0);
        final TypedArray drawables = appContext.getResources().obtainTypedArray(R.array.drawables_bank);
        String cardPrefix;
        final TypedArray prefixes = appContext.getResources().obtainTypedArray(R.array.prefix_bank);
        final String[] titles = appContext.getResources().getStringArray(R.array.bank_titles);

        if (!TextUtils.isEmpty(numberCard)) {
            // 19 characters is the dashed form, four groups of four digits plus three dashes, so
            // the dashes are removed before the prefix is taken; 16 is the plain form.
            if (numberCard.length() == 19) {
                cardPrefix = numberCard.replace("-", "").substring(0, 6);
                // titles is indexed by prefix position, so the bank arrays must share one order
                // and titles must be at least as long. Null prefix entries are skipped, and the
                // first match wins.
                for (int i = 0; i < prefixes.length(); i++) {
                    String prefix = prefixes.getString(i);
                    String name = titles[i];
                    if (prefix != null) {
                        if (prefix.equals(cardPrefix)) {
                            item.setIconResId(drawables.getResourceId(i, 0));
                            item.setBankName(name);
                            break;
                        }
                    }
                }
            } else if (numberCard.length() == 16) {
                cardPrefix = numberCard.substring(0, 6);
                for (int i = 0; i < prefixes.length(); i++) {
                    String key_bank = prefixes.getString(i);
                    String bank_title = titles[i];
                    if (key_bank != null) {
                        if (key_bank.equals(cardPrefix)) {
                            item.setIconResId(drawables.getResourceId(i, 0));
                            item.setBankName(bank_title);
                            break;
                        }
                    }
                }
            }
        }
        // Both typed arrays are recycled on every path, including when nothing matches.
        drawables.recycle();
        prefixes.recycle();
        return item;
    }

    /**
     * Adds 9 percent, so "1000" gives 1090.0; a non-numeric string throws NumberFormatException.
     */
    public double addTax(String text) {
        return Double.valueOf(text) * 1.09;
    }

    /**
     * Each range helper tests inclusive bounds on the three-digit block and returns true when the
     * block lies inside any listed range.
     */
    private boolean isInRange918(final int value) {
        if (107 <= value && value <= 119) return true;
        if (126 <= value && value <= 135) return true;
        if (137 <= value && value <= 139) return true;
        if (141 <= value && value <= 144) return true;
        if (150 <= value && value <= 153) return true;
        if (160 <= value && value <= 163) return true;
        if (169 <= value && value <= 177) return true;
        if (307 <= value && value <= 319) return true;
        if (327 <= value && value <= 389) return true;
        if (807 <= value && value <= 819) return true;
        return 830 <= value && value <= 889;
    }

    private boolean isInRange917(final int value) {
        if (100 <= value && value <= 199) return true;
        if (300 <= value && value <= 399) return true;
        return 700 <= value && value <= 799;
    }

    private boolean isInRange916(final int value) {
        if (111 <= value && value <= 119) return true;
        if (130 <= value && value <= 133) return true;
        if (140 <= value && value <= 143) return true;
        if (150 <= value && value <= 153) return true;
        if (159 <= value && value <= 166) return true;
        if (170 <= value && value <= 172) return true;
        if (190 <= value && value <= 193) return true;
        if (300 <= value && value <= 323) return true;
        if (330 <= value && value <= 336) return true;
        if (340 <= value && value <= 347) return true;
        if (350 <= value && value <= 356) return true;
        if (360 <= value && value <= 377) return true;
        if (380 <= value && value <= 383) return true;
        if (390 <= value && value <= 394) return true;
        if (397 <= value && value <= 399) return true;
        if (600 <= value && value <= 638) return true;
        if (640 <= value && value <= 647) return true;
        if (650 <= value && value <= 674) return true;
        if (680 <= value && value <= 683) return true;
        if (690 <= value && value <= 693) return true;
        return 697 <= value && value <= 699;
    }

    private boolean isInRange915(final int value) {
        if (100 <= value && value <= 177) return true;
        if (180 <= value && value <= 199) return true;
        if (300 <= value && value <= 399) return true;
        return 500 <= value && value <= 599;
    }

    private boolean isInRange914(final int value) {
        if (100 <= value && value <= 198) return true;
        if (300 <= value && value <= 333) return true;
        if (340 <= value && value <= 372) return true;
        if (377 <= value && value <= 395) return true;
        return 400 <= value && value <= 497;
    }

    private boolean isInRange913(final int value) {
        return 100 <= value && value <= 484;
    }

    private boolean isInRange911(final int value) {
        if (107 <= value && value <= 159) return true;
        if (169 <= value && value <= 186) return true;
        if (190 <= value && value <= 197) return true;
        if (210 <= value && value <= 259) return true;
        if (268 <= value && value <= 287) return true;
        if (290 <= value && value <= 298) return true;
        if (310 <= value && value <= 359) return true;
        if (369 <= value && value <= 387) return true;
        return 390 <= value && value <= 397;
    }
}
