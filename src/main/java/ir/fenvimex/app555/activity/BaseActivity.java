/*
 * Hosts one full-screen fragment in R.id.main_fragment, chosen by the "container" string extra of
 * the launching intent, and builds home-screen shortcuts that reopen it on the charge screen.
 * onCreate inflates main_layout and calls handleIntent, which reads every extra it knows and
 * dispatches to one show method. Each show method clears the support back stack and replaces the
 * fragment, passing any values it needs as fragment arguments. The fromShortcut field, set in
 * handleIntent, is read later by onBackPressed. createShortcut is static and builds intents with
 * the same extra keys handleIntent reads, so the two must stay in step.
 */
package ir.fenvimex.app555.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v7.app.AppCompatActivity;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import unnamed.AboutFragment;
import unnamed.PaymentFragment;
import unnamed.CampaignFragment;
import unnamed.ChargeTabsFragment;
import unnamed.SportsNewsFragment;
import unnamed.PackageTabsFragment;
import unnamed.ProductsFragment;
import unnamed.JibFragment;
import unnamed.CardListFragment;
import unnamed.UssdServicesFragment;
import unnamed.PrepaidChargeFragment;
import unnamed.ProfileEditFragment;
import unnamed.BillPaymentReportFragment;
import unnamed.SwipeDeleteFragment;
import unnamed.ContactListFragment;
import unnamed.RegisterFragment;
import unnamed.HistoryFragment;
import unnamed.ScoreFragment;
import unnamed.TransactionReportFragment;
import unnamed.CustomTabFragment;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set from the launching intent in handleIntent on every onCreate, so after a recreation it is
     * simply read again from the same intent.
     */
    private boolean fromShortcut = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        // Must follow setContentView, because the show methods replace into R.id.main_fragment,
        // which exists only once main_layout is inflated.
        handleIntent();
    }

    @Override
    public void onBackPressed() {
        // A shortcut launch opens straight onto the charge screen. Back then starts a new
        // BaseActivity whose intent holds only container "charge", and finishes this one. The new
        // instance reads fromShortcut as false, so its own back press takes the other branches.
        if (fromShortcut) {
            startActivity(new Intent(BaseActivity.this, BaseActivity.class).putExtra("container", "charge"));
            finish();
        } else if (getFragmentManager().getBackStackEntryCount() != 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    private void handleIntent() {
        // Each local starts at the value used when the intent has no extras at all.
        String container = null;
        String url = null;
        String packageType = null;
        String title = null;
        String chargeNumber = null;
        String operatorName = null;
        long resultId = 0;
        // This 1 survives only when the intent has no extras. Once extras exist, getInt with no
        // default returns 0 for a missing key, so a widget launch, which sends no operatorNumber,
        // yields 0.
        int operatorNumber = 1;
        int vote = 0;
        int weekNumber = 0;
        int gameAmount = 0;
        int widgetChargeAmount = 0;
        boolean predictionBuy = false;
        boolean voteExist = false;

        // getExtras returns null when the intent carries no extras, so every read sits behind this
        // check. Inside it, missing keys read as null, 0 or false.
        if (getIntent().getExtras() != null) {
            container = getIntent().getExtras().getString("container");
            // Stored in the field rather than a local because onBackPressed needs it after this
            // method returns.
            fromShortcut = getIntent().getExtras().getBoolean("fromShortcut");
            chargeNumber = getIntent().getExtras().getString("chargeNumber");
            widgetChargeAmount = getIntent().getExtras().getInt("widgetChargeAmount");
            operatorName = getIntent().getExtras().getString("operatorName");
            operatorNumber = getIntent().getExtras().getInt("operatorNumber");
            predictionBuy = getIntent().getExtras().getBoolean("predictionBuy");
            // Only a prediction purchase sends these five keys, so other launches skip reading
            // them.
            if (predictionBuy) {
                vote = getIntent().getExtras().getInt("vote");
                resultId = getIntent().getExtras().getLong("resultId");
                voteExist = getIntent().getExtras().getBoolean("voteExist");
                weekNumber = getIntent().getExtras().getInt("weekNumber");
                gameAmount = getIntent().getExtras().getInt("gameAmount");
            }
            url = getIntent().getExtras().getString("url");
            title = getIntent().getExtras().getString("title");
            packageType = getIntent().getExtras().getString("packageType");
        }
        // A null or unmatched container adds no fragment, leaving main_layout as inflated. After a
        // recreation the fragment manager has already restored the shown screen, with its input,
        // so it is kept rather than replaced by a fresh one.
        if (container != null && getSupportFragmentManager().findFragmentById(R.id.main_fragment) == null) {
            // Matching is exact and case-sensitive: "aboutUs" reaches showAboutUs, but "aboutus"
            // falls through with no case.
            switch (container) {
                case "operatorService":
                    showOperatorService(operatorName);
                    break;
                case "jib":
                    showJib();
                    break;
                case "reseller":
                    showReseller();
                    break;
                case "aboutUs":
                    showAboutUs();
                    break;
                case "register":
                    showRegister();
                    break;
                case "profile":
                    showProfile();
                    break;
                case "payment":
                    showPayment();
                    break;
                case "charge":
                    // A widget launch reaches here with chargeNumber null, fromShortcut false and
                    // operatorNumber 0, since the widget sends only container and
                    // widgetChargeAmount.
                    showCharge(fromShortcut, chargeNumber, widgetChargeAmount, operatorNumber, predictionBuy, vote, resultId, voteExist, weekNumber, gameAmount);
                    break;
                case "package":
                    showPackage(packageType);
                    break;
                case "packageBotRegister":
                    showPackageBotRegister();
                    break;
                case "campaign":
                    showCampaign();
                    break;
                case "repackage":
                    showRepackage();
                    break;
                case "recharge":
                    showRecharge();
                    break;
                case "payBill":
                    showPayBill();
                    break;
                case "payBillReport":
                    showPayBillReport();
                    break;
                case "football":
                    showFootball();
                    break;
                case "transaction":
                    showTransaction();
                    break;
                case "webView":
                    // url and title go through exactly as read, including null when the intent
                    // lacked them.
                    showWebView(url, title);
                    break;
                case "notification":
                    showNotification();
                    break;
                case "score":
                    showScore();
                    break;
            }
        }
    }

    private void showScore() {
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE queues removal of every back-stack
        // entry. The replace below is not added to the back stack, so the stack stays empty after
        // this and after every other show method, which repeat the same two steps.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        ScoreFragment fragment = new ScoreFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        // commit is asynchronous: the queued pop and this replace run later on the main thread, in
        // the order they were queued.
        fragmentTransaction.commit();
    }

    private void showNotification() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Container "notification" opens CardListFragment, built with its no-argument constructor
        // and no arguments.
        CardListFragment fragment = new CardListFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showTransaction() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        TransactionReportFragment fragment = new TransactionReportFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showProfile() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        ProfileEditFragment fragment = new ProfileEditFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showPayment() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Container "payment" opens PrepaidChargeFragment, while "payBill" opens PaymentFragment
        // in showPayBill.
        PrepaidChargeFragment fragment = new PrepaidChargeFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showRegister() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        RegisterFragment fragment = RegisterFragment.newInstance();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showAboutUs() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        AboutFragment fragment = AboutFragment.newInstance();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showReseller() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Container "reseller" opens HistoryFragment with no arguments.
        HistoryFragment fragment = HistoryFragment.newInstance();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showJib() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        JibFragment fragment = JibFragment.newInstance();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Every value keeps the key it had in the
     * intent, so the fragment reads the same names. With predictionBuy false, the prediction
     * fields arrive as 0 and false.
     */
    private void showCharge(boolean fromShortcut, String chargeNumber, int widgetChargeAmount, int operatorNumber, boolean predictionBuy, int vote, long resultId, boolean voteExist, int weekNumber, int gameAmount) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        ChargeTabsFragment fragment = ChargeTabsFragment.newInstance();

        // The arguments are attached before the commit, so the fragment can read them from its
        // first lifecycle callback, and they are restored with it after a recreation.
        Bundle chargeBundle = new Bundle();
        chargeBundle.putBoolean("fromShortcut", fromShortcut);
        chargeBundle.putString("chargeNumber", chargeNumber);
        chargeBundle.putInt("widgetChargeAmount", widgetChargeAmount);
        chargeBundle.putInt("operatorNumber", operatorNumber);
        chargeBundle.putBoolean("predictionBuy", predictionBuy);
        chargeBundle.putInt("vote", vote);
        chargeBundle.putLong("resultId", resultId);
        chargeBundle.putBoolean("voteExist", voteExist);
        chargeBundle.putInt("weekNumber", weekNumber);
        chargeBundle.putInt("gameAmount", gameAmount);
        fragment.setArguments(chargeBundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showPackage(String packageType) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        PackageTabsFragment fragment = PackageTabsFragment.newInstance();

        Bundle bundle = new Bundle();
        // When the intent lacked packageType, the bundle still holds the key, with a null value.
        bundle.putString("packageType", packageType);
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();

    }

    private void showPackageBotRegister() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        ProductsFragment fragment = ProductsFragment.newInstance();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showCampaign() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        CampaignFragment fragment = CampaignFragment.newInstance();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showRepackage() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Container "repackage" opens ContactListFragment.
        ContactListFragment fragment = ContactListFragment.newInstance();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showRecharge() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Container "recharge" opens SwipeDeleteFragment.
        SwipeDeleteFragment fragment = SwipeDeleteFragment.newInstance();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showPayBill() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        PaymentFragment fragment = PaymentFragment.newInstance();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showPayBillReport() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        BillPaymentReportFragment fragment = BillPaymentReportFragment.newInstance();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showFootball() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        SportsNewsFragment fragment = new SportsNewsFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showOperatorService(String operatorName) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        UssdServicesFragment fragment = UssdServicesFragment.newInstance();

        final Bundle bundle = new Bundle();
        // operatorName is the only argument. It is null when the intent did not carry it.
        bundle.putString("operatorName", operatorName);
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void showWebView(String url, String title) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        CustomTabFragment fragment = CustomTabFragment.newInstance();

        // The fragment receives url and title under the same keys the intent used.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Builds a shortcut that opens BaseActivity on the charge screen, prefilled with id as
     * chargeNumber plus chargeAmount and operatorNumber. id also serves as the shortcut id. On N
     * and above it asks the launcher through ShortcutManagerCompat and does nothing when pinning
     * is unsupported. Below N it broadcasts the launcher install action instead. A null icon falls
     * back to R.drawable.easy_logo on both paths.
     */
    public static void createShortcut(String id, String labelNumber, Bitmap icon, int chargeAmount, int operatorNumber) {
        boolean isIcon = false;
        if (icon != null) {
            isIcon = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(GC.getInstance().getAppContext())) {

                // ACTION_MAIN is set because shortcut intents must carry an action. The extras use
                // the keys handleIntent reads, and fromShortcut true makes back from that screen
                // restart the charge screen.
                Intent shortcutIntent = new Intent(GC.getInstance().getAppContext(), BaseActivity.class).setAction(Intent.ACTION_MAIN)
                        .putExtra("container", "charge").putExtra("chargeNumber", id).putExtra("widgetChargeAmount", chargeAmount).putExtra("operatorNumber", operatorNumber)
                        .putExtra("fromShortcut", true).putExtra("duplicate", false);

                // The label is the fixed prefix, then chargeAmount, then labelNumber, joined with
                // no separator. For example, chargeAmount 2000 and labelNumber "A" give the prefix
                // followed by "2000A".
                ShortcutInfoCompat pinShortcutInfo =
                        new ShortcutInfoCompat.Builder(GC.getInstance().getAppContext(), id).setIntent(shortcutIntent)
                                .setShortLabel("شارژ " + chargeAmount + labelNumber).setIcon(isIcon ?
                                IconCompat.createWithBitmap(icon) : IconCompat.createWithResource(GC.getInstance().getAppContext(), R.drawable.easy_logo)).build();

                // Passing null as the callback means no notice comes back when the user accepts or
                // declines the pin.
                ShortcutManagerCompat.requestPinShortcut(GC.getInstance().getAppContext(), pinShortcutInfo, null);
            }
        } else {

            Intent shortcutIntent = new Intent(GC.getInstance().getAppContext(), BaseActivity.class)
                    .putExtra("container", "charge").putExtra("chargeNumber", id).putExtra("widgetChargeAmount", chargeAmount).putExtra("operatorNumber", operatorNumber)
                    .putExtra("fromShortcut", true);
            shortcutIntent.setAction(Intent.ACTION_MAIN);

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "شارژ " + chargeAmount + labelNumber);
            if (isIcon) {
                // The bitmap is scaled to a fixed 50 by 50 pixels, without filtering, whatever the
                // screen density.
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(icon, 50, 50, false));
            } else {
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(GC.getInstance().getAppContext(), R.drawable.easy_logo));
            }
            addIntent.putExtra("duplicate", false);
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            // sendBroadcast returns no result, so this method cannot tell whether a launcher
            // installed the shortcut.
            GC.getInstance().getAppContext().sendBroadcast(addIntent);
        }
    }
}
