/*
 * Buys call, internet and fixed-line LTE packages through the home screen's package dialog, the
 * operator tabs and the payment screen. It then checks both the result dialog's text and what the
 * Store recorded for the receiver. Every test first waits until the home screen has stored the
 * package catalogue for all three operators, since the period grids are built from it. pay fills
 * the card, waits for a new result dialog and closes it. reference asserts a recorded purchase and
 * returns its reference, so an expected text can be built from it. A guest's purchase goes through
 * a USSD call instead of a card, and saved favourites can be bought again or deleted after a
 * confirmation.
 */
package ir.fenvimex.app555;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import appserver.Store;
import ir.fenvimex.app555.activity.BaseActivity;
import ir.fenvimex.app555.activity.MainActivity;
import unnamed.AppDatabaseHelper;
import unnamed.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying internet, call and TD-LTE packages, as a guest too, and repeating a favourite one. */
@RunWith(RobolectricTestRunner.class)
public class PackageTest {

    /**
     * The result dialog reads SUCCESS + REFERENCE + the reference the Store recorded; a declined
     * payment has a different first part.
     */
    private static final String SUCCESS = "خرید با موفقیت انجام شد";
    private static final String REFERENCE = "\nکد ارجاع:";

    private final Phone phone = new Phone();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Store store = Phone.server().store();

    @Test
    public void aPackageIsBoughtOnEachOperatorsTabForATypedOwnOrPickedNumber() {
        // Each test uses its own numbers and card, so purchases recorded in the Store don't mix
        // between tests.
        signUp("09125000010");
        store.fundCard("6037991255000010", "1234", 1_000_000);
        openPackages(R.id.package_dialog_l_call);
        assertEquals("خرید بسته مکالمه", phone.text(R.id.txtTitle));

        phone.tap(R.id.btn_number);
        // The own-number button fills in the signed-up number.
        assertEquals("09125000010", phone.text(R.id.number_input));
        tapPeriod(R.id.package_grid, "ماهیانه");
        assertTrue(phone.texts().contains("۱۰۰ دقیقه مکالمه درون شبکه، ۳۰ روز"));
        phone.tapRow(phone.current().findViewById(R.id.contact), 0);
        // The price text includes 9% VAT: 25,000 × 1.09 = 27,250.
        assertTrue(phone.describe(), phone.texts().contains("۱۰۰ دقیقه مکالمه\n 27,250 ریال با احتساب 9% مالیات بر ارزش افزوده"));
        String paid = pay("6037-9912-5500-0010", "1234");
        assertEquals(SUCCESS + REFERENCE + reference("09125000010", 0, "1351 paid"), paid);
        backToPackages();

        phone.tap(R.id.nvi_tab2);
        // Picking a contact fills the number field, here with 09125000011.
        phone.pickContact(R.id.btn_contact, AddressBook.MCI);
        assertEquals("09125000011", phone.text(R.id.number_input));
        tapPeriod(R.id.package_grid, "ماهیانه");
        phone.tapRow(phone.current().findViewById(R.id.contact), 0);
        paid = pay("6037-9912-5500-0010", "1234");
        assertEquals(SUCCESS + REFERENCE + reference("09125000011", 0, "2351 paid"), paid);
        backToPackages();

        phone.tap(R.id.nvi_tab3);
        // A seven-digit number gets an error on the field when a package is tapped, and no payment
        // screen opens until a full number is typed.
        phone.type(R.id.number_input, "0912500");
        tapPeriod(R.id.package_grid, "ماهیانه");
        phone.tapRow(phone.current().findViewById(R.id.contact), 0);
        assertTrue(((TextView) phone.current().findViewById(R.id.number_input)).getError() != null);
        phone.type(R.id.number_input, "09125000012");
        phone.tapRow(phone.current().findViewById(R.id.contact), 0);
        paid = pay("6037-9912-5500-0010", "1234");
        assertEquals(SUCCESS + REFERENCE + reference("09125000012", 0, "3351 paid"), paid);
        // The three packages, VAT included, leave 1,000,000 − 27,250 − 43,600 − 32,700 = 896,450
        // on the card.
        assertEquals(1_000_000 - 27_250 - 43_600 - 32_700, store.cardBalance("6037991255000010"));
    }

    @Test
    public void aDeclinedPackageWithAPostpaidIdIsRetriedAsPostpaid() {
        signUp("09125000020");
        // Only 1,000 on the card, so the bank declines the monthly package.
        store.fundCard("6037991255000020", "1234", 1_000);
        openPackages(R.id.package_dialog_l_internet);
        phone.tap(R.id.nvi_tab2);
        phone.type(R.id.number_input, "09125000021");
        tapPeriod(R.id.package_grid, "ماهیانه");
        phone.tapRow(phone.current().findViewById(R.id.contact), 0);

        String shown = pay("6037-9912-5500-0020", "1234");

        // One payment on screen leads to two recorded purchases: the declined one and a second
        // attempt under another package id.
        List<String> bought = store.packagePurchases("09125000021");
        assertEquals(bought.toString(), 2, bought.size());
        // Asserted only; the first attempt's reference is not what the dialog shows.
        reference("09125000021", 0, "2301 declined");
        // The dialog carries the second attempt's reference.
        assertEquals("پرداخت توسط بانک پذیرفته نشد" + REFERENCE + reference("09125000021", 1, "2311 declined"), shown);
    }

    @Test
    public void aGuestBuysAPackageForTheSimByUssd() {
        // Phone-state and call permissions plus a subscriber id let the guest flow read the SIM
        // and place the USSD call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("432350000123456");
        PrefsHelper.putBoolean(app, "showCaseView", true);
        phone.launch();
        // Two skips pass the tour without signing up, ending on MainActivity as a guest.
        phone.tap(R.id.btn_skip);
        phone.settle();
        phone.tap(R.id.btn_skip);
        assertTrue(phone.settle() instanceof MainActivity);
        waitForCatalogue();

        phone.tap(R.id.main_l_activePackage);
        phone.settle();
        assertTrue(phone.describe(), phone.describe().contains("fragment: ProductsFragment"));
        // Each operator tab offers its own set of periods; the grid lists only the cells laid out.
        assertEquals(List.of("روزانه", "هفتگی", "ماهیانه", "سه ماهه"), periods(R.id.categoryGrid));
        assertTrue(phone.texts().contains("۲ گیگابایت اینترنت، ۲۴ ساعت"));
        phone.tap(R.id.tab3Layout);
        assertEquals(List.of("روزانه", "ماهیانه"), periods(R.id.categoryGrid));
        assertTrue(phone.texts().contains("۱ گیگ یک روزه"));
        phone.tap(R.id.tab1Layout);
        assertEquals(List.of("شبانه", "روزانه", "هفتگی", "ماهیانه"), periods(R.id.categoryGrid));
        phone.tap(R.id.tab2Layout);

        tapPeriod(R.id.categoryGrid, "سه ماهه");
        // A period with no packages shows the no-services text instead of a list.
        assertTrue(phone.texts().contains(app.getString(R.string.no_services)));
        tapPeriod(R.id.categoryGrid, "ماهیانه");
        assertTrue(phone.texts().contains("۱۲ گیگابایت اینترنت، ۳۰ روز"));
        phone.tapRow(phone.current().findViewById(R.id.recyclerView), 0);
        phone.tap(R.id.submit);

        Intent call = phone.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The package is bought by calling a USSD code; the closing # is escaped as %23 in the tel
        // URI.
        assertEquals("tel:*500*1*2*30*1%23", call.getDataString());
    }

    @Test
    public void aFavouritePackageIsBoughtAgainAndDeletedAfterAConfirm() {
        signUp("09125000030");
        store.fundCard("6037991255000030", "1234", 1_000_000);
        openPackages(R.id.package_dialog_l_internet);
        phone.type(R.id.number_input, "09125000031");
        phone.tapRow(phone.current().findViewById(R.id.contact), 0);
        String paid = pay("6037-9912-5500-0030", "1234");
        // A paid purchase saves the package and number as a favourite, which the home packages
        // tile then lists.
        assertEquals(SUCCESS + REFERENCE + reference("09125000031", 0, "1001 paid"), paid);

        phone.start(new Intent(app, MainActivity.class));
        phone.tap(R.id.main_l_packages);
        phone.settle();
        // The favourites screen holds exactly one entry: the title, the package name, its price
        // with tax (5,000 × 1.09 = 5,450) and the receiver.
        assertEquals(List.of("تکرار بسته", "۲ گیگ شبانه", "مبلغ با مالیات: 5,450 ریال", "09125000031"), phone.texts());
        phone.tapRow(phone.current().findViewById(R.id.rv_contact_list), 0);
        paid = pay("6037-9912-5500-0030", "1234");
        assertEquals(SUCCESS + REFERENCE + reference("09125000031", 1, "1001 paid"), paid);
        backToPackages();
        // a card the bank declines: its refusal and reference, and no retry
        phone.tapRow(phone.current().findViewById(R.id.rv_contact_list), 0);
        // A card the bank declines: its refusal and reference show, and the third recorded
        // purchase confirms no retry was made.
        String declined = pay("6104-3312-5500-0030", "1234");
        assertEquals("پرداخت توسط بانک پذیرفته نشد" + REFERENCE + reference("09125000031", 2, "1001 declined"), declined);
        assertEquals(3, store.packagePurchases("09125000031").size());
        backToPackages();

        RecyclerView favourites = phone.current().findViewById(R.id.rv_contact_list);
        List<Integer> removed = new ArrayList<>();
        // Records every removal the adapter reports, so the cancelled swipe can be shown to remove
        // nothing.
        favourites.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed.add(start);
            }
        });
        phone.swipeLeft(favourites, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(phone.texts().contains("09125000031"));
        assertEquals(List.of(), removed);

        phone.swipeLeft(phone.current().findViewById(R.id.rv_contact_list), 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(app.getString(R.string.delete_item_msg), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Confirming deletes the last favourite; the screen then finishes and the database has no
        // favourite internet packages left.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(phone.current().isFinishing());
        assertFalse(AppDatabaseHelper.getInstance(app).hasFavoriteInternetPacks());

        phone.start(new Intent(app, MainActivity.class));
        phone.tap(R.id.main_l_packages);
        // With no favourites left, the home tile shows a notice instead of opening the screen.
        assertTrue(phone.texts().contains(app.getString(R.string.no_fav_repack_notice)));
    }

    @Test
    public void emptyListsShowTheirNotices() {
        signUp("09125000040");
        openPackages(R.id.package_dialog_l_tddLte);
        phone.tap(R.id.nvi_tab3);
        // The TD-LTE screen's third tab has no packages, both before and after choosing a period,
        // and the package list is hidden.
        assertTrue(phone.texts().contains(app.getString(R.string.no_package_found)));
        tapPeriod(R.id.package_grid, "ماهیانه");
        assertTrue(phone.texts().contains(app.getString(R.string.no_package_found)));
        assertEquals(View.GONE, phone.current().findViewById(R.id.contact).getVisibility());
        phone.tap(R.id.nvi_tab);
        tapPeriod(R.id.package_grid, "ماهیانه");
        assertTrue(phone.texts().contains("۵۰ گیگابایت اینترنت ثابت، ۳۰ روز"));
        assertFalse(phone.texts().contains(app.getString(R.string.no_package_found)));

        // The favourites screen opened with none: its snackbar, looked at before it times out.
        Activity favourites = Robolectric.buildActivity(BaseActivity.class,
                new Intent(app, BaseActivity.class).putExtra("container", "repackage")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.you_dont_have_saved_internet_package),
                ((TextView) favourites.findViewById(R.id.snack_msg)).getText().toString());
    }

    /** Signs the number up and waits until the home screen has stored the package catalogue. */
    private void signUp(String number) {
        // Set before sign-up so the home screen it lands on reads it.
        PrefsHelper.putBoolean(app, "showCaseView", true);
        phone.signUp(number);
        waitForCatalogue();
    }

    private void waitForCatalogue() {
        // A fresh helper reads the tables the home screen filled; all three operators' periods
        // must be present before packages are opened.
        AppDatabaseHelper db = new AppDatabaseHelper(app);
        phone.waitUntil(() -> !db.getMciPeriods().isEmpty() && !db.getMtnPeriods().isEmpty() && !db.getRtlPeriods().isEmpty());
    }

    /** The home screen's package tile, then one type in its dialog. */
    private void openPackages(int type) {
        phone.tap(R.id.main_l_activePackage);
        // The type dialog is the latest one after tapping the tile, and the chosen type starts the
        // package screen.
        ShadowDialog.getLatestDialog().findViewById(type).performClick();
        phone.settle();
    }

    private List<String> periods(int grid) {
        RecyclerView cells = phone.current().findViewById(grid);
        List<String> labels = new ArrayList<>();
        // Uses getChildCount, so only cells laid out are listed; a period scrolled out of view
        // would be missing and tapPeriod would fail.
        for (int i = 0; i < cells.getChildCount(); i++) {
            labels.add(((TextView) cells.getChildAt(i).findViewById(R.id.period_label)).getText().toString());
        }
        return labels;
    }

    private void tapPeriod(int grid, String label) {
        // Fails with the labels on screen when the period is missing, instead of tapping position
        // -1.
        int position = periods(grid).indexOf(label);
        assertTrue(label + " in " + periods(grid), position >= 0);
        phone.tapRow(phone.current().findViewById(grid), position);
    }

    /** Pays on the payment screen with a card and returns the result dialog's text. */
    private String pay(String card, String pin) {
        // Recorded before submit, so a result dialog from an earlier payment can't satisfy the
        // wait below.
        Dialog before = ShadowDialog.getLatestDialog();
        phone.type(R.id.etNumber, card);
        phone.type(R.id.etPassword, pin);
        phone.tap(R.id.submit);
        phone.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView_dialog) != null);
        Dialog result = ShadowDialog.getLatestDialog();
        String text = ((TextView) result.findViewById(R.id.textView_dialog)).getText().toString();
        // OK closes the result so the next step sees the payment screen again.
        result.findViewById(R.id.button_ok).performClick();
        return text;
    }

    /** The payment screen's back arrow. */
    private void backToPackages() {
        // Returns from the payment screen to the package screen, or to the favourites list when
        // that is where the payment started.
        phone.tap(R.id.backButton);
    }

    /** Asserts what the server holds as the receiver's index-th package purchase; its reference. */
    private String reference(String receiver, int index, String expected) {
        List<String> bought = store.packagePurchases(receiver);
        // Each entry is the expected text, a space, then the reference: for "1351 paid X", index 0
        // returns "X".
        assertTrue(bought.toString(), bought.size() > index && bought.get(index).startsWith(expected + " "));
        return bought.get(index).substring(expected.length() + 1);
    }

}
