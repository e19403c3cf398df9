/*
 * ReportTest checks bill payment, the top-up history, the reseller ledger and the profile screens
 * against the shared test server. JUnit makes a new instance for each test, so each test gets a
 * new Phone, and that Phone clears the app's static singletons. The server and its store are
 * shared across tests, which is why every test signs up its own distinct number. The private
 * helpers at the end build the common flows (register and fund, pay a bill from the wallet or by
 * card) and locate rows, dialogs and spinner entries that Phone does not reach.
 */
package ir.fenvimex.app555;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ir.fenvimex.app555.activity.BaseActivity;
import unnamed.PrefsHelper;
import unnamed.ServiceClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bills, the top-up history, the reseller ledger and the profile, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * The card Phone.deposit funds at the bank before paying into the wallet, always with PIN
     * 1234.
     */
    private static final String CARD = "6037991280000001";

    private final Phone phone = new Phone();

    /** A SIM is in the phone (the bill form asks for one). */
    @Before
    public void insertSim() {
        Context context = RuntimeEnvironment.getApplication();
        // SIM slot 0 is reported ready before every test.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_READY);
    }

    @Test
    public void aMobileBillIsPaidFromTheWallet() {
        // 100,000 deposited minus a 60,000 bill leaves 40,000, which the balance check below looks
        // for.
        registerWithWallet("09128000001", 100_000);
        String result = payBill("09358000001", "60000");
        assertTrue(result, result.contains("خرید با موفقیت انجام شد"));
        assertTrue(result, result.contains("کد ارجاع:"));
        // After the result dialog is dismissed, the app is expected to show PrepaidChargeFragment.
        assertTrue(phone.describe().contains("fragment: PrepaidChargeFragment"));

        // The password sign-up stored in preferences authenticates the direct balance call.
        String pass = PrefsHelper.getString2(phone.current(), "password", "1");
        String balance = ServiceClient.getInstance().getJibBalance("09128000001", pass).blockingFirst().body();
        assertTrue(balance, balance.contains("40000"));
    }

    @Test
    public void theBillFormChecksTheNumberTheOperatorAndTheAmount() {
        registerWithWallet("09128000002", 0);
        phone.start(BaseActivity.class, "payBill");
        // The error texts are read from resources so the checks follow the strings the app
        // actually uses.
        Context c = phone.current();
        // the prompt names the one operator the form takes
        assertTrue(phone.texts().contains("شماره ایرانسل و مبلغ قبض را وارد نمایید"));

        // A 10-digit number fails the length check; the numbers that follow have 11 digits.
        phone.type(R.id.phoneEdit, "0935800000");
        phone.type(R.id.amountEdit, "60000");
        phone.tap(R.id.secondButton);
        assertTrue(phone.texts().contains(c.getString(R.string.purchase_phone_length)));

        phone.type(R.id.phoneEdit, "09358000002");
        phone.type(R.id.amountEdit, "");
        phone.tap(R.id.secondButton);
        assertTrue(phone.texts().contains(c.getString(R.string.purchase_amount_empty)));

        // 4000 is expected to fall below the form's lower bound, and 10000000000 is expected to
        // exceed its upper bound.
        phone.type(R.id.amountEdit, "4000");
        phone.tap(R.id.secondButton);
        assertTrue(phone.texts().contains(c.getString(R.string.store_payment_amount)));
        phone.type(R.id.amountEdit, "10000000000");
        phone.tap(R.id.secondButton);
        assertTrue(phone.texts().contains(c.getString(R.string.purchase_amount_large)));

        // The right length but a number of another operator, since the form takes only one
        // operator.
        phone.type(R.id.phoneEdit, "09128000002");
        phone.type(R.id.amountEdit, "60000");
        phone.tap(R.id.secondButton);
        assertTrue(phone.texts().contains(c.getString(R.string.invalid_number)));

        // 11 digits not starting with 0: the error is set on the field itself and the form stays
        // on PaymentFragment.
        phone.type(R.id.phoneEdit, "19358000002");
        phone.tap(R.id.secondButton);
        assertEquals(c.getString(R.string.invalid_number_details), ((EditText) phone.current().findViewById(R.id.phoneEdit)).getError().toString());
        assertTrue(phone.describe().contains("fragment: PaymentFragment"));
    }

    @Test
    public void paidBillsAreListedAndADeletedOneStaysDeleted() {
        // 200,000 covers both bills, 60,000 + 70,000 = 130,000.
        registerWithWallet("09128000003", 200_000);
        payBill("09358000003", "60000");
        payBill("09358000004", "70000");

        phone.start(BaseActivity.class, "payBillReport");
        RecyclerView bills = list(R.id.rvBillPaymentList);
        assertEquals(2, bills.getAdapter().getItemCount());
        View first = row(bills, 0);
        assertEquals("پرداخت قبض ایرانسل", Phone.text(first, R.id.txt_cartone_tilte));
        assertEquals("خرید از جیب", Phone.text(first, R.id.txt_cartone_number));
        String other = Phone.text(row(bills, 1), R.id.txt_cartone);
        assertFalse(other.equals(Phone.text(first, R.id.txt_cartone)));

        // Clicked directly on the row, since Phone.tap searches only the activity; the
        // confirmation is then found as the latest dialog.
        first.findViewById(R.id.img_cart_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("آیا از حذف این رکورد اطمینان دارید؟", dialogText(confirm));
        confirm.findViewById(R.id.button_ok).performClick();
        // settle lets the deletion's posted work run before the count is read.
        phone.settle();
        assertEquals(1, bills.getAdapter().getItemCount());

        // The screen is reopened to show the deletion persisted and that the remaining row is the
        // other bill.
        phone.start(BaseActivity.class, "payBillReport");
        bills = list(R.id.rvBillPaymentList);
        assertEquals(1, bills.getAdapter().getItemCount());
        assertEquals(other, Phone.text(row(bills, 0), R.id.txt_cartone));
    }

    @Test
    public void theTopUpHistoryListsPaidAndDeclinedPurchasesNewestFirst() {
        registerWithWallet("09128000004", 100_000);
        payBill("09358000005", "60000");
        phone.start(BaseActivity.class, "payBill");
        phone.type(R.id.phoneEdit, "09358000008");
        phone.type(R.id.amountEdit, "50000");
        phone.tap(R.id.secondButton);
        // This card is not funded anywhere in these tests, and the test expects the bank to
        // decline it, giving one declined entry after one paid entry.
        phone.type(R.id.etNumber, "6037-9912-8000-0099");
        phone.type(R.id.etPassword, "1234");
        phone.tap(R.id.submit);
        phone.waitUntil(() -> dialogText(ShadowDialog.getLatestDialog()).contains("پرداخت توسط بانک پذیرفته نشد"));

        phone.start(BaseActivity.class, "transaction");
        // The history arrives from the network, so the test waits until the adapter holds both
        // entries.
        phone.waitUntil(() -> {
            RecyclerView rows = phone.current().findViewById(R.id.recyclerView_transaction);
            return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2;
        });
        RecyclerView rows = list(R.id.recyclerView_transaction);
        // Newest first: the declined purchase came last, so it is row 0.
        View declined = row(rows, 0);
        assertEquals("09358000008", Phone.text(declined, R.id.TVProductName));
        assertEquals("50,000 ریال", Phone.text(declined, R.id.TVTotalPrice));
        assertEquals("ناموفق", Phone.text(declined, R.id.TVStatus));
        View paid = row(rows, 1);
        assertEquals("09358000005", Phone.text(paid, R.id.TVProductName));
        // TVPrice shows the payer's own number, not an amount.
        assertEquals("09128000004", Phone.text(paid, R.id.TVPrice));
        assertEquals("60,000 ریال", Phone.text(paid, R.id.TVTotalPrice));
        assertEquals("موفق", Phone.text(paid, R.id.TVStatus));
        assertEquals("قبض ایرانسل", Phone.text(paid, R.id.TVChargeCarrier));
    }

    @Test
    public void aUserWithNoPurchaseSeesTheEmptyText() {
        registerWithWallet("09128000005", 0);
        phone.start(BaseActivity.class, "transaction");
        // isShown holds only when the view and all of its ancestors are visible.
        phone.waitUntil(() -> phone.current().findViewById(R.id.textView_empty_2).isShown());
    }

    @Test
    public void aUserTheServerDoesNotKnowIsToldSo() {
        // Clearing preferences removes the stored number and password, so the request carries a
        // user the server does not know.
        PrefsHelper.clearPreferences(RuntimeEnvironment.getApplication());
        // opened without letting the clock run, so the snackbar is still up when it is looked at
        Activity screen = Robolectric.buildActivity(BaseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BaseActivity.class).putExtra("container", "transaction")).setup().get();
        // The snackbar view may not exist yet, so its absence is checked before its text is read.
        phone.waitUntil(() -> screen.findViewById(R.id.snack_msg) != null
                && "کاربری با این مشخصات موجود نیست.".equals(((TextView) screen.findViewById(R.id.snack_msg)).getText().toString()));
        assertFalse(screen.findViewById(R.id.textView_empty_2).isShown());
    }

    @Test
    public void theResellerLedgerKeepsContactsBalancesAndPayments() {
        // 300,000 covers the three bills, 60,000 + 40,000 + 50,000 = 150,000.
        registerWithWallet("09128000006", 300_000);
        payBill("09358000006", "60000");
        payBill("09358000006", "40000");
        payBill("09358000007", "50000");

        phone.start(BaseActivity.class, "reseller");
        RecyclerView contacts = list(R.id.history_recycler_view);
        assertEquals(2, contacts.getAdapter().getItemCount());
        // Rows are found by number instead of by position, since the ledger's order is not
        // asserted. Two bills to the same number add up: 60,000 + 40,000 shows as -100,000.
        View contact = rowShowing(contacts, R.id.contactPhone, "09358000006");
        assertEquals("-100,000", Phone.text(contact, R.id.contactCredit));
        assertEquals("ایرانسل", Phone.text(contact, R.id.contactProvider));
        assertEquals("-50,000", Phone.text(rowShowing(contacts, R.id.contactPhone, "09358000007"), R.id.contactCredit));

        // Rename, then delete the other contact; each dialog is taken as the latest one shown.
        contact.findViewById(R.id.editButton).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.contactNameText)).setText("آقای رضایی");
        rename.findViewById(R.id.btnEditContact).performClick();
        rowShowing(contacts, R.id.contactPhone, "09358000007").findViewById(R.id.deleteButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteYes).performClick();
        phone.settle();
        assertEquals(1, contacts.getAdapter().getItemCount());

        // Clicking a contact row opens its recharge screen; settle follows the activity it starts.
        rowShowing(contacts, R.id.contactPhone, "09358000006").performClick();
        phone.settle();
        assertTrue(phone.describe().contains("fragment: ContactRechargeFragment"));
        assertEquals("آقای رضایی", phone.text(R.id.charge_details_tv_name));
        // One payment uses the preset 50,000 button, and the next uses a typed 30,000; both appear
        // in the payments list in that order.
        phone.tap(R.id.charge_details_l_50000);
        phone.tap(R.id.charge_details_btn_Charge);
        phone.type(R.id.charge_details_et_Amount, "30000");
        phone.tap(R.id.charge_details_btn_Charge);
        RecyclerView payments = list(R.id.charge_details_list);
        assertEquals(2, payments.getAdapter().getItemCount());
        assertEquals("50,000", Phone.text(row(payments, 0), R.id.purchase_amount));
        assertEquals("30,000", Phone.text(row(payments, 1), R.id.purchase_amount));

        // Going back and reopening reads the ledger afresh: -100,000 + 50,000 + 30,000 = -20,000,
        // under the new name.
        phone.tap(R.id.header_iv_back);
        phone.settle();
        phone.start(BaseActivity.class, "reseller");
        contacts = list(R.id.history_recycler_view);
        assertEquals(1, contacts.getAdapter().getItemCount());
        contact = row(contacts, 0);
        assertEquals("آقای رضایی", Phone.text(contact, R.id.contactName));
        assertEquals("-20,000", Phone.text(contact, R.id.contactCredit));
    }

    @Test
    public void theProfileIsSavedAndLoadedWithPersianDatesAndLogoutLeadsToRegister() {
        registerWithWallet("09128000007", 0);
        String pass = PrefsHelper.getString2(phone.current(), "password", "1");
        openLoadedProfile();
        // Before anything is saved, the year spinner shows its placeholder entry instead of a
        // year.
        assertEquals("سال", selected(R.id.spYear));

        phone.type(R.id.txtName, "مریم");
        phone.type(R.id.txtFamily, "احمدی");
        select(R.id.spGender, "زن");
        // Solar Hijri 27 Ordibehesht 1369 is 17 May 1990, which the server must hold as 5/17/1990;
        // choosing the female entry must save isMan false.
        select(R.id.spYear, "1369");
        select(R.id.spMonth, "اردیبهشت");
        select(R.id.spDay, "27");
        phone.tap(R.id.btnSubmit);
        // A successful save finishes the activity, which is what the wait detects.
        phone.waitUntil(() -> phone.current().isFinishing());
        String saved = ServiceClient.getInstance().getProfile("09128000007", pass).blockingFirst().body();
        assertTrue(saved, saved.contains("\"BirthDay\":\"5/17/1990\"") && saved.contains("\"isMan\":false"));

        phone.start(BaseActivity.class, "profile");
        phone.waitUntil(() -> "مریم".equals(phone.text(R.id.txtName)));
        assertEquals("احمدی", phone.text(R.id.txtFamily));
        assertEquals("زن", selected(R.id.spGender));
        assertEquals("1369", selected(R.id.spYear));
        assertEquals("اردیبهشت", selected(R.id.spMonth));
        assertEquals("27", selected(R.id.spDay));

        // After exit, originalNumber must read back as the default passed in, and the app must
        // land on the register screen.
        phone.tap(R.id.btnExit);
        phone.settle();
        assertEquals("1", PrefsHelper.getString2(phone.current(), "originalNumber", "1"));
        assertTrue(phone.describe(), phone.describe().contains("fragment: RegisterFragment"));
    }

    @Test
    public void aSaveThatFailsOnTheNetworkLeavesTheFormUsable() {
        registerWithWallet("09128000008", 0);
        openLoadedProfile();
        phone.type(R.id.txtName, "مریم");
        select(R.id.spYear, "1369");
        select(R.id.spMonth, "اردیبهشت");
        select(R.id.spDay, "27");
        // The outage is lifted in a finally block, so a failing step cannot leave the shared
        // server down for later tests.
        networkDown(() -> {
            phone.tap(R.id.btnSubmit);
            // The progress dialog closing marks the failed request's end.
            phone.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        // A network failure must not be reported as the form's validation message, must not close
        // the screen, and must leave the edit form in place.
        assertFalse(phone.describe(), phone.texts().contains("لطفا همه اطلاعات را به درستی وارد نمایید."));
        assertFalse(phone.current().isFinishing());
        assertTrue(phone.describe().contains("fragment: ProfileEditFragment"));
    }

    @Test
    public void aBillPaidByACardOfNoKnownBankShowsNoBankIconAndLogsItMasked() {
        registerWithWallet("09128000009", 0);
        // The first card of no known bank pays one bill of 50,000; the second card, funded with
        // 200,000, pays two.
        Phone.server().store().fundCard("9999991280000001", "1234", 100_000);
        Phone.server().store().fundCard("6037991280000002", "1234", 200_000);
        payBillByCard("09358000009", "9999-9912-8000-0001");
        payBillByCard("09358000010", "6037-9912-8000-0002");
        payBillByCard("09358000011", "6037-9912-8000-0002");

        phone.start(BaseActivity.class, "payBillReport");
        RecyclerView bills = list(R.id.rvBillPaymentList);
        // Two deletions from the top leave one row, and its bank icon must have no drawable.
        for (int deleted = 0; deleted < 2; deleted++) {
            row(bills, 0).findViewById(R.id.img_cart_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
            phone.settle();
        }
        assertEquals(1, bills.getAdapter().getItemCount());
        assertNull(((ImageView) row(bills, 0).findViewById(R.id.img_cartone)).getDrawable());
        // No log line under the cardNumber tag may contain the unknown card's full number.
        assertTrue(ShadowLog.getLogsForTag("cardNumber").stream().noneMatch(log -> log.msg.contains("9999991280000001")));
    }

    /** Signs the number up and deposits the amount in its wallet from a funded card. */
    private void registerWithWallet(String number, long wallet) {
        phone.signUp(number);
        // A zero wallet skips the deposit, leaving only the sign-up.
        if (wallet > 0) {
            phone.deposit(number, wallet, CARD, "1234");
        }
    }

    /** Pays a bill from the bill form, from the wallet, and returns the result dialog's text. */
    private String payBill(String receiver, String amount) {
        phone.start(BaseActivity.class, "payBill");
        phone.type(R.id.phoneEdit, receiver);
        phone.type(R.id.amountEdit, amount);
        phone.tap(R.id.secondButton);
        // The card field is GONE when the form offers wallet payment, which is the path this
        // helper takes.
        phone.waitUntil(() -> phone.current().findViewById(R.id.etNumber) != null
                && phone.current().findViewById(R.id.etNumber).getVisibility() == View.GONE);
        assertTrue(phone.text(R.id.tvprice).startsWith("پرداخت قبض برای شماره تلفن فوق"));
        // The earlier dialog is kept so the wait below accepts only a newly shown result dialog,
        // not one left by a previous payment.
        Dialog before = ShadowDialog.getLatestDialog();
        phone.tap(R.id.submit);
        phone.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(ShadowDialog.getLatestDialog()).length() > 0);
        Dialog result = ShadowDialog.getLatestDialog();
        String text = dialogText(result);
        // Dismissing the result leaves the screen free for the next step.
        result.findViewById(R.id.button_ok).performClick();
        return text;
    }

    /** Pays a bill of 50,000 rials from the bill form by the card. */
    private void payBillByCard(String receiver, String card) {
        phone.start(BaseActivity.class, "payBill");
        phone.type(R.id.phoneEdit, receiver);
        phone.type(R.id.amountEdit, "50000");
        phone.tap(R.id.secondButton);
        // The card is typed with dashes, as a user would enter it.
        phone.type(R.id.etNumber, card);
        phone.type(R.id.etPassword, "1234");
        Dialog before = ShadowDialog.getLatestDialog();
        phone.tap(R.id.submit);
        phone.waitUntil(() -> ShadowDialog.getLatestDialog() != before && dialogText(ShadowDialog.getLatestDialog()).contains("خرید با موفقیت انجام شد"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
    }

    private static String dialogText(Dialog dialog) {
        // A missing dialog or text view gives an empty string, so waitUntil conditions never throw
        // while nothing is shown yet.
        TextView text = dialog == null ? null : dialog.findViewById(R.id.textView_dialog);
        return text == null ? "" : text.getText().toString();
    }

    private RecyclerView list(int id) {
        RecyclerView list = phone.current().findViewById(id);
        // settle after the lookup lets the adapter fill and lay out its rows. The same
        // RecyclerView object stays valid, so callers can recount it after changes.
        phone.settle();
        return list;
    }

    private View row(RecyclerView list, int position) {
        // A position that is not laid out has no view holder, and this line then throws a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the profile and waits until the server's answer has filled it. */
    private void openLoadedProfile() {
        phone.start(BaseActivity.class, "profile");
        phone.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    private void select(int spinner, String entry) {
        Spinner view = phone.current().findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            // Entries are compared by equals with the string, so the spinner's items must be
            // Strings to match.
            if (entry.equals(view.getItemAtPosition(i))) {
                view.setSelection(i);
                // settle lets any work the selection posted run before the next step.
                phone.settle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    private String selected(int spinner) {
        // String.valueOf turns a missing selection into "null" instead of throwing.
        return String.valueOf(((Spinner) phone.current().findViewById(spinner)).getSelectedItem());
    }

    private View rowShowing(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is looked up afresh by adapter position, so rows that are not laid out fail
            // here.
            if (text.equals(Phone.text(row(list, i), id))) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Runs the steps while the server drops every connection, as when the network is down. */
    private static void networkDown(Runnable steps) {
        // The store's outage flag makes the server drop every connection until it is reset.
        Phone.server().store().outage(true);
        try {
            steps.run();
        } finally {
            Phone.server().store().outage(false);
        }
    }
}
