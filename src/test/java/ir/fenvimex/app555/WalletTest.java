/*
 * Drives the wallet screens of the app under Robolectric, checking both what the screen shows and
 * what the server's Store holds afterwards. Each test signs up its own phone numbers, so no two
 * tests share an account, and seeds money through Phone.deposit, Store or direct ServiceClient
 * calls. It then starts BaseActivity on "jib", taps and types, and waits until a text, fragment or
 * dialog appears. Dialogs are not in the activity's view tree, so the helpers find them through
 * ShadowDialog and run the main looper after each click so that queued work has run before the
 * next step.
 */
package ir.fenvimex.app555;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import appserver.Store;
import ir.fenvimex.app555.activity.BaseActivity;
import unnamed.PrefsHelper;
import unnamed.ServiceClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet ("Jib") from its screen and buttons, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * JUnit builds a new instance for every test, so each test gets a fresh Phone, while store is
     * the Store of Phone.server(), which the tests change directly to fund cards and wallets or to
     * switch an outage on.
     */
    private final Phone phone = new Phone();
    private final Store store = Phone.server().store();

    /** Signs the number up and returns its password (the pref every wallet call sends). */
    private String register(String number) {
        phone.signUp(number);
        // The password is read from the app's own prefs after sign-up; if none was stored, the
        // default "1" comes back instead.
        return PrefsHelper.getString2(RuntimeEnvironment.getApplication(), "password", "1");
    }

    private void openJib() {
        // Every call starts a new activity, which is why a test can open the wallet twice and meet
        // the password dialog each time.
        phone.start(BaseActivity.class, "jib");
    }

    /** Opens the wallet deposit's amount dialog, types the amount and submits it. */
    private Dialog submitDeposit(String fee) {
        phone.tap(R.id.charge);
        // The amount dialog is looked up only after the tap has shown it, and it is returned so
        // that a caller can retype into it while a rejected amount leaves it open.
        Dialog amount = dialogWith(R.id.fee);
        type(amount, R.id.fee, fee);
        tap(amount, R.id.buttonSubmit);
        return amount;
    }

    /** The showing dialog that holds this view, or null. */
    private static Dialog dialogWith(int id) {
        Dialog found = null;
        // Dismissed dialogs stay in ShadowDialog's list, hence the isShowing check; the loop keeps
        // the last match, so the latest dialog in that list wins when several hold the id.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /** Texts of the message dialogs showing (DialogHelper's and WithdrawalFragment's). */
    private static List<String> messages() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The textView_dialog id is what marks a message dialog; any other showing dialog is
            // ignored.
            if (dialog.isShowing() && dialog.findViewById(R.id.textView_dialog) != null) {
                texts.add(((TextView) dialog.findViewById(R.id.textView_dialog)).getText().toString());
            }
        }
        return texts;
    }

    private void waitForMessage(String part) {
        // Substring matching lets a message that carries an amount or a number around its fixed
        // text still match.
        phone.waitUntil(() -> messages().stream().anyMatch(m -> m.contains(part)));
    }

    /** Taps the OK of every message dialog showing. */
    private static void closeMessages() {
        // A copy is iterated, because an OK click that shows another dialog would otherwise change
        // the list during the loop.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing() && dialog.findViewById(R.id.textView_dialog) != null) {
                dialog.findViewById(R.id.button_ok).performClick();
            }
        }
        // Looper work runs once after all clicks, so every dismissal and its callbacks have run
        // before the test goes on.
        idle();
    }

    /**
     * Sets the text directly, without key events and without running the looper.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // The click only queues the work that follows it on the main looper; idling runs that
        // work, so the dialog's result is visible when the helper returns.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the transfer screen and waits for its recent numbers, whose arrival clears the fields. */
    private void openTransfer(int button) {
        phone.tap(button);
        // This wait holds only while the number has no recent transfers, because the empty-list
        // text never shows otherwise; a second visit with a filled list must tap without it, as
        // the recent-number test does.
        phone.waitUntil(() -> phone.texts().contains("شماره ای برای نمایش وجود ندارد"));
    }

    private boolean showing(String fragment) {
        // The trailing newline makes the match exact, so asking for "PaymentFragment" would not
        // match a line naming "PaymentFragment2".
        return phone.describe().contains("fragment: " + fragment + "\n");
    }

    private List<String> rowTexts() {
        RecyclerView list = phone.current().findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        // Only rows that are laid out are read, and an unset adapter gives an empty list rather
        // than a failure.
        for (int i = 0; list.getAdapter() != null && i < list.getChildCount(); i++) {
            Phone.collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    @Test
    public void theWalletShowsItsBalanceBehindItsPasswordAndCancelCloses() {
        String pass = register("09126000001");
        // A balance of 75,000 and the wallet password "2468" are set through the server calls
        // directly, so opening the wallet meets the password gate at once; blockingFirst waits for
        // each reply.
        phone.deposit("09126000001", 75000, "6037991260000017", "4321");
        ServiceClient.getInstance().addWalletPassword("09126000001", pass, "2468").blockingFirst();

        openJib();
        // The dialog shows only after the server says a password exists, hence the wait.
        phone.waitUntil(() -> dialogWith(R.id.password) != null);
        Dialog gate = dialogWith(R.id.password);
        type(gate, R.id.password, "2468");
        tap(gate, R.id.submitButton);
        phone.waitUntil(() -> !gate.isShowing());
        // The balance is shown with a grouping comma: 75000 becomes "75,000".
        phone.waitUntil(() -> "75,000".equals(phone.text(R.id.balanceText)));

        openJib();
        phone.waitUntil(() -> dialogWith(R.id.password) != null);
        // Cancelling the gate must finish the activity, so the wallet is never left open without
        // its password.
        dialogWith(R.id.password).cancel();
        idle();
        assertTrue(phone.current().isFinishing());
    }

    @Test
    public void aWrongWalletPasswordKeepsTheDialog() {
        String pass = register("09126000002");
        ServiceClient.getInstance().addWalletPassword("09126000002", pass, "2468").blockingFirst();

        openJib();
        phone.waitUntil(() -> dialogWith(R.id.password) != null);
        Dialog gate = dialogWith(R.id.password);
        // "1357" differs from the stored "2468", so the check fails.
        type(gate, R.id.password, "1357");
        tap(gate, R.id.submitButton);
        EditText field = gate.findViewById(R.id.password);
        phone.waitUntil(() -> field.getError() != null);
        assertTrue(gate.isShowing());
        // A failed check clears the field and sets its error, while the dialog and the activity
        // stay.
        assertEquals("", field.getText().toString());
        assertFalse(phone.current().isFinishing());
    }

    @Test
    public void theSettingsAddChangeAndDeleteTheWalletPassword() {
        String pass = register("09126000003");
        openJib();
        phone.tap(R.id.settings);
        assertTrue(phone.describe(), showing("PasswordFragment"));
        // With no wallet password yet there is nothing to delete, so the delete button is gone.
        assertEquals(View.GONE, phone.current().findViewById(R.id.deleteButton).getVisibility());
        phone.type(R.id.passwordInput, "1111");
        phone.tap(R.id.actionButton);
        phone.waitUntil(() -> phone.texts().contains("گذرواژه جیب ثبت شد"));

        // back on the wallet, which now asks for the password it has
        phone.waitUntil(() -> dialogWith(R.id.password) != null);
        Dialog gate = dialogWith(R.id.password);
        type(gate, R.id.password, "1111");
        tap(gate, R.id.submitButton);
        phone.waitUntil(() -> !gate.isShowing());

        phone.tap(R.id.settings);
        // Once a password exists the same screen shows the delete button and the action button
        // changes it.
        assertEquals(View.VISIBLE, phone.current().findViewById(R.id.deleteButton).getVisibility());
        phone.type(R.id.passwordInput, "2222");
        phone.tap(R.id.actionButton);
        phone.waitUntil(() -> phone.texts().contains("گذرواژه جیب تغییر کرد"));
        // The server itself is asked whether "2222" is now the password, not only the screen's
        // message.
        assertTrue(ServiceClient.getInstance().checkWalletPassword("09126000003", pass, "2222").blockingFirst().body().contains("true"));

        phone.waitUntil(() -> showing("JibFragment"));
        phone.tap(R.id.settings);
        phone.tap(R.id.deleteButton);
        // Deleting asks for confirmation in a dialog first.
        tap(dialogWith(R.id.confirmButton), R.id.confirmButton);
        phone.waitUntil(() -> phone.texts().contains("گذرواژه جیب حذف شد"));
        // After deletion the server reports that no wallet password exists.
        assertTrue(ServiceClient.getInstance().checkExistsWalletPassword("09126000003", pass).blockingFirst().body().contains("false"));
    }

    @Test
    public void aDepositUpToTwoMillionIsPaidByCardAndALargerOneGoesToTheBank() {
        register("09126000004");
        store.fundCard("6037991260000033", "4321", 1_000_000);
        openJib();

        // 999 is refused on the fee field itself, and the dialog stays for another amount.
        Dialog amount = submitDeposit("999");
        assertNotNull(((EditText) amount.findViewById(R.id.fee)).getError());
        assertTrue(amount.isShowing());

        // 2,500,000 is above the two million a card can pay, so the app opens the bank page
        // instead of the card form.
        type(amount, R.id.fee, "2500000");
        tap(amount, R.id.buttonSubmit);
        Intent bank = phone.nextStarted();
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        // The expected URL is built from the bank.url system property plus the number and the
        // whole amount.
        assertEquals(System.getProperty("bank.url") + "AllService/SendToBank?ussddialer=09126000004&amount=2500000", bank.getDataString());

        phone.tap(R.id.charge);
        // The same Dialog object is typed into after charge is tapped again, so this step relies
        // on that tap reshowing the earlier instance.
        type(amount, R.id.fee, "400000");
        tap(amount, R.id.buttonSubmit);
        assertTrue(phone.describe(), showing("PaymentFragment2"));
        phone.type(R.id.cardNumberEdit, "6037991260000033");
        phone.type(R.id.pinEdit, "4321");
        phone.tap(R.id.payButton);
        waitForMessage("موجودی جیب شما افزایش یافت");
        phone.waitUntil(() -> showing("JibFragment") && "400,000".equals(phone.text(R.id.balanceText)));
        // The card was funded with 1,000,000 and paid 400,000, leaving 600,000, while the wallet
        // went from 0 to 400,000.
        assertEquals(600_000, store.cardBalance("6037991260000033"));
    }

    @Test
    public void aCardTheBankDoesNotHoldIsDeclined() {
        register("09126000005");
        openJib();
        submitDeposit("50000");
        // This card number was never funded in the Store, so the payment is declined.
        phone.type(R.id.cardNumberEdit, "6037991260000058");
        phone.type(R.id.pinEdit, "4321");
        phone.tap(R.id.payButton);
        waitForMessage("پرداخت توسط بانک پذیرفته نشد");
        assertTrue(showing("PaymentFragment2"));
        closeMessages();
        phone.tap(R.id.goBack);
        phone.waitUntil(() -> showing("JibFragment"));
        // Nothing was credited, and zero shows as a plain "0".
        assertEquals("0", phone.text(R.id.balanceText));
    }

    @Test
    public void creditGoesToAnotherPhoneWhichThenIsARecentNumber() {
        String receiverPass = register("09126000006");
        register("09126000007");
        phone.deposit("09126000007", 100000, "6037991260000017", "4321");
        openJib();

        openTransfer(R.id.transfer);
        phone.type(R.id.number, "09126000006");
        phone.type(R.id.amount, "40000");
        phone.tap(R.id.submitButton);
        // 40,000 of the sender's 100,000 is sent to the other number.
        waitForMessage("منتقل شد");
        closeMessages();

        phone.tap(R.id.back);
        phone.waitUntil(() -> "60,000".equals(phone.text(R.id.balanceText)));
        // The receiver's balance is read with the receiver's own password.
        assertTrue(ServiceClient.getInstance().getJibBalance("09126000006", receiverPass).blockingFirst().body().contains("40000"));

        // The recent list now has a row, so the empty-list wait of openTransfer would never end; a
        // plain tap is used instead.
        phone.tap(R.id.transfer);
        RecyclerView recent = phone.current().findViewById(R.id.recyclerView);
        phone.waitUntil(() -> recent.getChildCount() == 1);
        phone.tapRow(recent, 0);
        // Tapping the recent row fills the number field with the earlier receiver.
        assertEquals("09126000006", phone.text(R.id.number));
    }

    @Test
    public void aTransferBeyondTheBalanceIsRefused() {
        register("09126000008");
        register("09126000009");
        phone.deposit("09126000009", 10000, "6037991260000017", "4321");
        openJib();
        openTransfer(R.id.transfer);
        phone.type(R.id.number, "09126000008");
        // 10,001 is one rial more than the 10,000 held.
        phone.type(R.id.amount, "10001");
        phone.tap(R.id.submitButton);
        waitForMessage("موجودی جیب کافی نیست");
        closeMessages();
        phone.tap(R.id.back);
        // The refused transfer leaves the balance untouched.
        phone.waitUntil(() -> "10,000".equals(phone.text(R.id.balanceText)));
    }

    @Test
    public void theDinarWalletShowsItsBalanceSendsDinarsAndListsThem() {
        register("09126000010");
        register("09126000011");
        // The dinar wallet is funded straight in the Store, apart from the rial wallet.
        store.fundDinarWallet("09126000011", 100000);
        openJib();

        phone.tap(R.id.dinarJip);
        phone.waitUntil(() -> showing("BalanceFragment") && "100,000".equals(phone.text(R.id.balanceText)));
        openTransfer(R.id.moneyTransfer);
        // The same transfer screen opens from the dinar balance, and only its title tells the two
        // apart.
        assertEquals("انتقال دیناری", phone.text(R.id.toolbar_title));
        phone.type(R.id.number, "09126000010");
        phone.type(R.id.amount, "30000");
        phone.tap(R.id.submitButton);
        waitForMessage("منتقل شد");
        closeMessages();

        phone.tap(R.id.back);
        // 100,000 − 30,000 = 70,000.
        phone.waitUntil(() -> "70,000".equals(phone.text(R.id.balanceText)));
        phone.tap(R.id.jibReport);
        // The dinar report row shows the amount with its unit and, in another row text, the
        // receiver's number.
        phone.waitUntil(() -> rowTexts().contains("30,000 دینار"));
        assertTrue(rowTexts().contains("09126000010"));
    }

    @Test
    public void aWithdrawalToIbanFirstRegistersTheIban() {
        register("09126000012");
        phone.deposit("09126000012", 300000, "6037991260000017", "4321");
        openJib();

        phone.tap(R.id.withdraw);
        tap(dialogWith(R.id.iban), R.id.iban);
        // No IBAN is registered yet, so the withdrawal screen says so.
        phone.waitUntil(() -> phone.text(R.id.txt2).contains("شماره شبای گیرنده وجود ندارد!"));
        phone.type(R.id.et3, "100000");
        phone.tap(R.id.ib);
        phone.waitUntil(() -> dialogWith(R.id.button_ok) != null);
        // Withdrawing without a registered IBAN shows a message whose OK leads to the IBAN form.
        tap(dialogWith(R.id.button_ok), R.id.button_ok);

        assertTrue(phone.describe(), showing("AccountInputFragment"));
        // The IBAN is typed without its "IR" prefix; the bank code asserted below is its third to
        // fifth digits, "017", and the screen later shows it as "IR050170000000123456789012", with
        // its last twelve digits, "123456789012", in txt5.
        phone.type(R.id.ownerEdit, "050170000000123456789012");
        phone.tap(R.id.firstButton);
        phone.waitUntil(() -> "بانک ملی".equals(phone.text(R.id.bankName)));
        assertEquals("017", phone.text(R.id.bankCode));
        assertEquals("نامشخص", phone.text(R.id.nameDetail));
        phone.tap(R.id.secondButton);
        phone.waitUntil(() -> phone.texts().contains("شماره شبا IR050170000000123456789012 ثبت شد"));

        phone.waitUntil(() -> showing("WithdrawalFragment") && "IR050170000000123456789012".equals(phone.text(R.id.txt4)));
        assertEquals("123456789012", phone.text(R.id.txt5));
        // The amount is typed again because the withdrawal screen comes back after the
        // registration.
        phone.type(R.id.et3, "100000");
        phone.tap(R.id.ib);
        waitForMessage("به شبای IR050170000000123456789012 ثبت شد");
        closeMessages();
        phone.tap(R.id.img6);
        // 300,000 − 100,000 = 200,000 left in the wallet.
        phone.waitUntil(() -> "200,000".equals(phone.text(R.id.balanceText)));
    }

    @Test
    public void aCardToCardWithdrawalFirstRegistersTheCard() {
        register("09126000013");
        phone.deposit("09126000013", 300000, "6037991260000017", "4321");
        // The card is put in the Store with a zero balance, so the 50,000 found on it later can
        // only come from the withdrawal.
        store.fundCard("6104331260000022", "1234", 0);
        openJib();

        phone.tap(R.id.withdraw);
        tap(dialogWith(R.id.card), R.id.card);
        phone.waitUntil(() -> phone.text(R.id.txt14).contains("شماره کارت خود را جهت واریز اعتبار جیب 555 به آن وارد نمایید"));
        phone.type(R.id.et3, "50000");
        phone.tap(R.id.ib);
        phone.waitUntil(() -> dialogWith(R.id.button_ok) != null);
        tap(dialogWith(R.id.button_ok), R.id.button_ok);

        assertTrue(phone.describe(), showing("CardInputFragment"));
        phone.type(R.id.cardEdit, "6104331260000022");
        phone.tap(R.id.firstButton);
        phone.waitUntil(() -> "بانک ملت".equals(phone.text(R.id.bankDetail)));
        assertEquals("نامشخص", phone.text(R.id.ownerName));
        phone.tap(R.id.secondButton);
        phone.waitUntil(() -> phone.texts().contains("کارت 6104331260000022 ثبت شد"));

        phone.waitUntil(() -> showing("WithdrawalFragment") && "6104331260000022".equals(phone.text(R.id.txt10)));
        phone.type(R.id.et3, "50000");
        phone.tap(R.id.ib);
        waitForMessage("به کارت 6104331260000022 واریز شد");
        assertEquals(50000, store.cardBalance("6104331260000022"));
        closeMessages();
        phone.tap(R.id.img6);
        // 300,000 − 50,000 = 250,000 left in the wallet.
        phone.waitUntil(() -> "250,000".equals(phone.text(R.id.balanceText)));
    }

    @Test
    public void theReportsListDepositsPaymentsAndTransfers() {
        register("09126000014");
        String pass = register("09126000015");
        phone.deposit("09126000015", 200000, "6037991260000017", "4321");
        // A 10,000 purchase is paid from the wallet and 20,000 is sent to the other number, both
        // straight through ServiceClient, so that each report has one entry.
        ServiceClient.getInstance().purchaseService("09126000015", "09126000015", "10000", "3", "-1", "1", "", "", pass).blockingFirst();
        ServiceClient.getInstance().switchCredit("09126000015", "09126000014", "20000", pass).blockingFirst();
        openJib();
        // 200,000 − 10,000 − 20,000 = 170,000.
        phone.waitUntil(() -> "170,000".equals(phone.text(R.id.balanceText)));

        phone.tap(R.id.cardReport);
        tap(dialogWith(R.id.cash_in), R.id.cash_in);
        phone.waitUntil(() -> rowTexts().contains("200,000 ریال"));
        assertEquals("گزارش افزایش موجودی", phone.text(R.id.titleText));
        // Each report is left through its back button, and the next is reached through the report
        // chooser dialog again.
        phone.tap(R.id.backButton);

        phone.tap(R.id.cardReport);
        tap(dialogWith(R.id.cash_out), R.id.cash_out);
        phone.waitUntil(() -> rowTexts().contains("10,000 ریال"));
        phone.tap(R.id.backButton);

        phone.tap(R.id.cardReport);
        tap(dialogWith(R.id.transfer_report), R.id.transfer_report);
        phone.waitUntil(() -> rowTexts().contains("20,000 ریال"));
        assertTrue(rowTexts().contains("09126000014"));
    }

    @Test
    public void aReportWithNoMovesSaysSo() {
        register("09126000016");
        openJib();
        phone.tap(R.id.cardReport);
        tap(dialogWith(R.id.cash_out), R.id.cash_out);
        // A number with no transactions shows the empty view instead of rows.
        phone.waitUntil(() -> phone.current().findViewById(R.id.emptyMessageView).getVisibility() == View.VISIBLE);
        assertTrue(phone.texts().contains("تراکنشی برای نمایش وجود ندارد"));
    }

    @Test
    public void theWalletStaysBehindItsPasswordWhenTheCheckFailsOnTheNetwork() {
        String pass = register("09126000017");
        ServiceClient.getInstance().addWalletPassword("09126000017", pass, "2468").blockingFirst();
        // The finally block turns the outage off even when the wait fails, so later tests, which
        // use the same Store, don't inherit a dead server.
        store.outage(true);
        try {
            openJib();
            // Even though the password check cannot reach the server, the gate must still appear
            // rather than the wallet opening.
            phone.waitUntil(() -> dialogWith(R.id.password) != null);
        } finally {
            store.outage(false);
        }
    }

    @Test
    public void aDepositWithAFractionOpensThePaymentOfItsWholeRials() {
        register("09126000018");
        openJib();
        submitDeposit("1500.5");
        assertTrue(phone.describe(), showing("PaymentFragment2"));
        // The fraction is dropped: "1500.5" opens the payment of 1,500 rials.
        assertEquals("1,500 ریال", phone.text(R.id.chargeAmountText));
    }

    @Test
    public void aWithdrawalThatFailsOnTheNetworkSaysSo() {
        register("09126000019");
        openJib();
        phone.tap(R.id.withdraw);
        tap(dialogWith(R.id.iban), R.id.iban);
        phone.waitUntil(() -> phone.text(R.id.txt2).contains("شماره شبای گیرنده وجود ندارد!"));
        phone.type(R.id.et3, "100000");
        // The outage starts only after the screen has loaded, so the withdrawal request alone
        // fails.
        store.outage(true);
        try {
            phone.tap(R.id.ib);
            waitForMessage("برداشت وجه با خطا مواجه شد");
        } finally {
            store.outage(false);
        }
    }
}
