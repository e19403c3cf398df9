/*
 * Drives the charge flows end to end through the `Phone` helper in Robolectric. Each test checks
 * the visible screen, the fake server's card and wallet balances and purchase references, the
 * local database, pinned shortcuts, and any dialled intent. Every test gets a fresh instance, so
 * `phone` and `lastResult` never carry over between tests. Within one test, `resultMessage` only
 * accepts a dialog different from `lastResult`. Each payment's result must therefore be read with
 * `resultMessage` before the next payment, or the next read returns the earlier dialog's text.
 */
package ir.fenvimex.app555;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import ir.fenvimex.app555.activity.BroadcastWidget;
import ir.fenvimex.app555.activity.MainActivity;
import unnamed.BillPayment;
import unnamed.ServiceInfo;
import unnamed.ServiceClient;
import unnamed.TextRankSummary;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ir.fenvimex.app555.activity.BaseActivity;
import unnamed.AppDatabaseHelper;
import unnamed.PrefsHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying a top-up charge: the three operator tabs, payment by card or wallet, USSD, saved cards, shortcuts, the widget, favourites. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    /**
     * The server message the tests expect in the result dialog when a purchase goes through; the
     * funded-card and funded-wallet payments assert it.
     */
    private static final String PAID = "خرید با موفقیت انجام شد";
    private final Phone phone = new Phone();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the result dialog read most recently; `resultMessage` waits for a dialog that is not
     * this one.
     */
    private Dialog lastResult;

    /**
     * Runs before every test, before any screen is started, so screens created in the test read
     * the preference already set.
     */
    @Before
    public void skipTheGuide() {
        PrefsHelper.putBoolean(app, "showCaseView", true);
    }

    @Test
    public void eachOperatorTabOpensThePaymentForATypedOrPickedNumber() {
        phone.signUp("09124000001");
        // Each tab is checked on a newly started charge screen, so state left by one tab cannot
        // affect the next.
        phone.start(BaseActivity.class, "charge");
        assertEquals("ChargeAmountFragment", shownTab());
        phone.type(R.id.number, "09354000001");
        phone.type(R.id.amount, "25000");
        phone.tap(R.id.customAmountLayout);
        assertEquals("09354000001", phone.text(R.id.tvreceive));
        // A typed amount goes through the custom-amount button. The summary shows it formatted
        // with a thousands separator: 25000 appears as 25,000.
        assertTrue(phone.text(R.id.tvprice), phone.text(R.id.tvprice).startsWith("شارژ دلخواه 25,000 ریالی"));

        phone.start(BaseActivity.class, "charge");
        phone.tap(R.id.page_2);
        assertEquals("QuickChargeFragment", shownTab());
        phone.pickContact(R.id.contact_pick, AddressBook.IRANCELL);
        // The address book stores this number with spaces ("0935 400 0008"); the field shows it as
        // eleven plain digits.
        assertEquals("09354000008", phone.text(R.id.quick_charge_number_et));
        phone.tap(R.id.ten_thousand);
        assertEquals("09354000008", phone.text(R.id.tvreceive));
        // The price adds 9% to the face value: a 10,000 charge costs 10,000 + 900 = 10,900.
        assertTrue(phone.text(R.id.tvprice), phone.text(R.id.tvprice).contains("10,000 ریالی") && phone.text(R.id.tvprice).contains("به مبلغ 10,900 ریال"));

        phone.start(BaseActivity.class, "charge");
        phone.tap(R.id.page_3);
        assertEquals("ContactPaymentFragment", shownTab());
        phone.pickContact(R.id.button_addressbook, AddressBook.RIGHTEL);
        // The stored "+98 921 400 0003" arrives with the country code replaced by a leading 0.
        assertEquals("09214000003", phone.text(R.id.EditTextPayment));
        phone.tap(R.id.buttonAmount_20000);
        assertEquals("09214000003", phone.text(R.id.tvreceive));
        assertTrue(phone.text(R.id.tvprice), phone.text(R.id.tvprice).contains("20,000 ریالی"));
    }

    @Test
    public void theNumberAndTheCustomAmountAreChecked() {
        phone.signUp("09124000002");
        phone.start(BaseActivity.class, "charge");
        // The button fills the number field with the number the user signed up with.
        phone.tap(R.id.original_number_btn);
        assertEquals("09124000002", phone.text(R.id.number));
        phone.tap(R.id.amount2ButtonLayout);
        // The number checks fail one after another. Each corrected input below reveals the next
        // error: no leading 0, then only ten digits.
        assertEquals(app.getString(R.string.mellicode_is_invalid), error(R.id.number));
        phone.type(R.id.number, "9354000001");
        phone.tap(R.id.amount2ButtonLayout);
        assertEquals(app.getString(R.string.english_mobile_is_not_valid), error(R.id.number));
        phone.type(R.id.number, "0935400000");
        phone.tap(R.id.amount2ButtonLayout);
        assertEquals(app.getString(R.string.mobile_number_must_be_eleven_digit), error(R.id.number));
        phone.type(R.id.number, "09354000001");
        phone.type(R.id.amount, "19900");
        // 19,900 is rejected. A message is shown and the amount tab stays in place, which the next
        // assertion checks.
        phone.tap(R.id.customAmountLayout);
        assertTrue(phone.texts().contains("مبلغ باید ضریب هزار ریال باشد و حداقل مبلغ بیست هزار ریال است."));
        assertEquals("ChargeAmountFragment", shownTab());

        phone.tap(R.id.page_3);
        phone.type(R.id.EditTextPayment, "09204000001");
        // On the contacts tab, a number the screen does not accept is marked on the field itself
        // instead of opening the payment.
        phone.tap(R.id.buttonAmount_10000);
        assertEquals(app.getString(R.string.invalidNumber), error(R.id.EditTextPayment));
    }

    @Test
    public void aFundedCardPaysAndThePurchaseIsRemembered() {
        phone.signUp("09124000003");
        // The card has 50,000 in the fake bank before paying.
        Phone.server().store().fundCard("6037991234567890", "4321", 50000);
        payByCard("09354000031", "6037991234567890", "4321");

        assertResult(PAID, "09354000031");
        // The card pays the face value without the 9%: 50,000 − 10,000 = 40,000.
        assertEquals(40000, Phone.server().store().cardBalance("6037991234567890"));
        AppDatabaseHelper db = AppDatabaseHelper.getInstance(app);
        // A successful purchase stores the receiver as a favourite with the amount as its label.
        assertEquals("09354000031", db.getFavoriteCharges().get(0).getValue());
        assertEquals("10000", db.getFavoriteCharges().get(0).getLabel());
        assertEquals("3", db.getFavoriteCharges().get(0).getExtra());
        // The reseller contact records the purchase as a negative count of the amount charged.
        assertEquals(-10000, db.getResellerContactsByPhone("09354000031").get(0).getCount());
        // The last card is stored unmasked, in groups of four, together with its bank's name.
        assertEquals("6037-9912-3456-7890", db.getLastCard().getText());
        assertEquals("بانک ملی", db.getLastCard().getName());
    }

    @Test
    public void aCardTheBankDoesNotKnowIsDeclined() {
        phone.signUp("09124000004");
        // This card was never funded in the fake bank, so the payment is refused.
        payByCard("09354000041", "6104331111222233", "1111");

        assertResult("پرداخت توسط بانک پذیرفته نشد", "09354000041");
        AppDatabaseHelper db = AppDatabaseHelper.getInstance(app);
        // A declined payment leaves no favourite and no reseller contact behind.
        assertTrue(db.getFavoriteCharges().isEmpty());
        assertTrue(db.getResellerContactsByPhone("09354000041").isEmpty());
    }

    @Test
    public void theWalletPaysWhenItsBalanceCoversTheAmountAndABillIsKept() {
        phone.signUp("09124000005");
        phone.deposit("09124000005", 100000, "6219861000000005", "5555");
        // `signUp` leaves the password in preferences; the "1" default is only used when it is
        // missing.
        String pass = PrefsHelper.getString2(app, "password", "1");
        assertEquals(100000, balance("09124000005", pass));

        phone.start(BaseActivity.class, "charge");
        phone.tap(R.id.page_2);
        phone.type(R.id.quick_charge_number_et, "09354000051");
        phone.tap(R.id.ten_thousand);
        // Paying from the wallet hides both card fields. The test waits for both to disappear
        // before submitting, because the screen switches to the wallet asynchronously.
        phone.waitUntil(() -> !phone.current().findViewById(R.id.etNumber).isShown() && !phone.current().findViewById(R.id.etPassword).isShown());
        phone.tap(R.id.submit);
        assertResult(PAID, "09354000051");
        // The wallet pays the price with the 9% added: 100,000 − 10,900 = 89,100.
        assertEquals(89100, balance("09124000005", pass));

        phone.start(BaseActivity.class, "payBill");
        phone.type(R.id.phoneEdit, "09354000052");
        phone.type(R.id.amountEdit, "20000");
        phone.tap(R.id.secondButton);
        // The bill screen only hides the card number field, so this wait does not check the
        // password field.
        phone.waitUntil(() -> !phone.current().findViewById(R.id.etNumber).isShown());
        phone.tap(R.id.submit);
        assertResult(PAID, "09354000052");
        // The bill is paid at its plain amount, without the 9%: 89,100 − 20,000 = 69,100.
        assertEquals(69100, balance("09124000005", pass));
        BillPayment bill = AppDatabaseHelper.getInstance(app).getRecentBills().get(0);
        assertEquals("09354000052", bill.getSingleText());
        assertEquals("20000", bill.getAmount());
        // The saved bill's description holds the server's reference for that purchase.
        assertEquals(String.valueOf(Phone.server().store().lastPurchaseReference("09354000052")), bill.getDescription());
    }

    @Test
    public void offlineARegisteredUsersChargeIsDialledAfterThePermissionsAreGranted() {
        phone.signUp("09124000006");
        // A null active network makes the screen behave as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        phone.start(BaseActivity.class, "charge");
        phone.type(R.id.number, "09354000061");
        phone.tap(R.id.amount2ButtonLayout);
        // Offline, the card fields are hidden and the charge will be dialled instead of paid
        // online.
        assertFalse(phone.current().findViewById(R.id.etNumber).isShown());

        phone.tap(R.id.submit);
        ShadowActivity.PermissionsRequest asked = shadowOf(phone.current()).getLastRequestedPermission();
        // The first submit only asks for both permissions under request code 102 and starts no
        // call.
        assertEquals(102, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        Intent notACall = shadowOf(app).getNextStartedActivity();
        assertFalse(notACall != null && Intent.ACTION_CALL.equals(notACall.getAction()));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        // The subscriber id is set after granting, so the second submit can read it before
        // dialling.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("432350000000006");
        phone.tap(R.id.submit);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial string carries the receiver and the amount; the trailing '#' is URL-encoded as
        // %23.
        assertEquals("tel:*500*5467669*09354000061*3*1*10000%23", call.getData().toString());
    }

    @Test
    public void anUnregisteredUsersChargeIsDialledOnTheSim() {
        // Permissions and subscriber id are set before the screen starts, so the first submit
        // dials straight away.
        PrefsHelper.putBoolean(app, "not_registered", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("432110000000007");
        phone.start(BaseActivity.class, "charge");
        // An unregistered user has no own number to fill, so that button is hidden.
        assertFalse(phone.current().findViewById(R.id.original_number_btn).isShown());
        phone.type(R.id.number, "09354000070");
        phone.tap(R.id.amount5ButtonLayout);
        assertFalse(phone.current().findViewById(R.id.etPassword).isShown());
        phone.tap(R.id.submit);
        Intent call = phone.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Unlike the registered dial string, this one does not contain the receiver's number.
        assertEquals("tel:*555*1*1*2%23", call.getData().toString());
    }

    @Test
    public void savedCardsAreOfferedMaskedWithTheirBankAndCanBeDeleted() {
        phone.signUp("09124000007");
        // This card was never funded, so the payment fails. The card is still saved, as the later
        // rows show.
        payByCard("09354000071", "6037997777888801", "7777");
        // Each result is consumed before the next payment so that `resultMessage` waits for the
        // new dialog.
        resultMessage();
        payByCard("09354000072", "6104337777888802", "7777");
        resultMessage();

        phone.openPayment("09354000073");
        EditText field = phone.current().findViewById(R.id.etNumber);
        // The field is prefilled with the card used most recently. It is masked as the first six
        // digits, x's, then the last four.
        assertEquals("6104-33xxxxxxx-8802", field.getText().toString());
        // Index 2 of the compound drawables is the drawable at the end of the field.
        assertNotNull(field.getCompoundDrawables()[2]);
        ListView cards = offeredCards("6");
        View melli = row(cards, "6037-99xxxxxxx-8801");
        assertEquals("بانک ملی", ((TextView) melli.findViewById(R.id.tvBankName)).getText().toString());
        assertNotNull(((ImageView) melli.findViewById(R.id.ivBankIcon)).getDrawable());
        assertEquals("بانک ملت", ((TextView) row(cards, "6104-33xxxxxxx-8802").findViewById(R.id.tvBankName)).getText().toString());
        // Choosing a row replaces the field's text with that card's masked number.
        cards.performItemClick(melli, cards.indexOfChild(melli), 0);
        assertEquals("6037-99xxxxxxx-8801", field.getText().toString());

        Phone.server().store().fundCard("6037997777888801", "7777", 10000);
        phone.type(R.id.etPassword, "7777");
        phone.tap(R.id.submit);
        assertTrue(resultMessage().startsWith(PAID));
        // Funding 10,000 and paying 10,000 leaves the card empty.
        assertEquals(0, Phone.server().store().cardBalance("6037997777888801"));

        phone.openPayment("09354000073");
        row(offeredCards("6"), "6104-33xxxxxxx-8802").findViewById(R.id.removeCard).performClick();
        List<TextRankSummary> left = AppDatabaseHelper.getInstance(app).getAllCards();
        assertEquals(1, left.size());
        // The remaining card is read back unmasked, so deleting acts on the stored card and not
        // only on the row.
        assertEquals("6037-9977-7788-8801", left.get(0).getText());
    }

    @Test
    public void aContactsShortcutOpensItsChargeAndBackLeadsToThePlainChargeScreen() {
        phone.signUp("09124000008");
        phone.start(BaseActivity.class, "charge");
        phone.tap(R.id.page_3);
        phone.pickContact(R.id.button_addressbook, AddressBook.RIGHTEL);
        phone.tap(R.id.buttonSubmit);
        // Choosing an amount in this dialog pins a shortcut for the picked contact.
        ShadowDialog.getLatestDialog().findViewById(R.id.avatarAmount_20000).performClick();

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("09214000003", pinned.get(0).getId());
        // The short label is built from the amount and the contact's name with no separator
        // between them.
        assertEquals("شارژ 20000Sara", pinned.get(0).getShortLabel().toString());

        phone.start(pinned.get(0).getIntent());
        // The shortcut skips the tabs and opens the prepaid payment directly.
        assertTrue(phone.describe(), phone.describe().contains("fragment: PrepaidChargeFragment"));
        assertEquals("09214000003", phone.text(R.id.tvreceive));
        assertTrue(phone.text(R.id.tvprice), phone.text(R.id.tvprice).contains("20,000 ریالی"));
        // The card field is hidden, so the payment goes to the wallet. It is empty, so the submit
        // below only shows a message.
        assertFalse(phone.current().findViewById(R.id.etNumber).isShown());
        phone.tap(R.id.submit);
        assertTrue(phone.texts().contains("لطفا حساب جیب خود را شارژ نمایید."));
        // A reference of 0 means the server recorded no purchase for this receiver.
        assertEquals(0, Phone.server().store().lastPurchaseReference("09214000003"));

        phone.current().onBackPressed();
        // Back from a shortcut screen starts a plain charge screen and finishes the current one,
        // instead of returning to where the shortcut came from.
        Intent plain = phone.nextStarted();
        assertEquals("charge", plain.getStringExtra("container"));
        // The new intent has no `fromShortcut` extra, so starting it shows the ordinary tabs.
        assertFalse(plain.hasExtra("fromShortcut"));
        assertTrue(phone.current().isFinishing());
        phone.start(plain);
        assertEquals("ChargeAmountFragment", shownTab());
        assertFalse(phone.describe().contains("PrepaidChargeFragment"));
    }

    @Test
    public void aShortcutsChargeIsDialledOnceThoughTheAppIsLeftAndReturnedTo() {
        PrefsHelper.putBoolean(app, "not_registered", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("432110000000010");
        phone.start(BaseActivity.class, "charge");
        phone.tap(R.id.page_3);
        phone.pickContact(R.id.button_addressbook, AddressBook.RIGHTEL);
        phone.tap(R.id.buttonSubmit);
        ShadowDialog.getLatestDialog().findViewById(R.id.avatarAmount_20000).performClick();
        Intent shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();

        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class, shortcut).setup();
        // Idling the main looper runs the work the activity posted during setup, which is where
        // the dial happens.
        shadowOf(Looper.getMainLooper()).idle();
        // Reading the started activity removes it from the queue, so the check after the restart
        // only sees new intents.
        assertEquals("tel:*555*1*1*2%23", shadowOf(app).getNextStartedActivity().getData().toString());
        // Leaving and returning replays the lifecycle. The shortcut's dial must not run again.
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertFalse(again != null && Intent.ACTION_CALL.equals(again.getAction()));
    }

    @Test
    public void aContactsShortcutChargesTheNumberLeftInTheField() {
        phone.start(BaseActivity.class, "charge");
        phone.tap(R.id.page_3);
        phone.pickContact(R.id.button_addressbook, AddressBook.RIGHTEL);
        // Clearing the picked number must block the submit with an error on the field.
        phone.type(R.id.EditTextPayment, "");
        phone.tap(R.id.buttonSubmit);
        EditText number = phone.current().findViewById(R.id.EditTextPayment);
        assertEquals(app.getString(R.string.invalid_number), String.valueOf(number.getError()));
        phone.type(R.id.EditTextPayment, "09214000009");
        phone.tap(R.id.buttonSubmit);
        ShadowDialog.getLatestDialog().findViewById(R.id.avatarAmount_20000).performClick();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // The shortcut's id is the number typed last, not the contact picked earlier.
        assertEquals("09214000009", pinned.get(0).getId());
    }

    @Test
    public void eachWidgetButtonOffersItsAmountAloneAndPaysIt() {
        phone.signUp("09124000008");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A widget is created from the app's layout so that its buttons can be clicked like a
        // home-screen widget.
        int widget = widgets.createWidget(BroadcastWidget.class, R.layout.broadcast_widget);
        // `buttons`, `presets` and `amounts` are read in parallel by index. For example, i = 1
        // pairs the second widget button with `amount5ButtonLayout` and "20,000".
        int[] buttons = {R.id.widgetButton1000, R.id.widgetButton2000, R.id.widgetButton5000};
        int[] presets = {R.id.amount2ButtonLayout, R.id.amount5ButtonLayout, R.id.amount10ButtonLayout};
        String[] amounts = {"10,000", "20,000", "50,000"};
        int[] all = {R.id.amount2ButtonLayout, R.id.amount5ButtonLayout, R.id.amount10ButtonLayout, R.id.amount25ButtonLayout, R.id.amount50ButtonLayout};
        for (int i = 0; i < buttons.length; i++) {
            widgets.getViewFor(widget).findViewById(buttons[i]).performClick();
            phone.start(shadowOf(app).getNextStartedActivity());
            assertEquals("ChargeAmountFragment", shownTab());
            for (int preset : all) {
                // Only the preset for the tapped widget button is visible; every other preset is
                // `INVISIBLE`, not `GONE`.
                assertEquals(preset == presets[i] ? View.VISIBLE : View.INVISIBLE, phone.current().findViewById(preset).getVisibility());
            }
            phone.type(R.id.number, "09354000008");
            phone.tap(presets[i]);
            assertEquals("09354000008", phone.text(R.id.tvreceive));
            assertTrue(phone.text(R.id.tvprice), phone.text(R.id.tvprice).startsWith("شارژ معمولی " + amounts[i] + " ریالی"));
        }
    }

    @Test
    public void aFavouriteChargeIsRepeatedAndSwipedAwayAfterItsConfirm() {
        phone.signUp("09124000009");
        Phone.server().store().fundCard("5022291000000009", "9999", 100000);
        payByCard("09354000091", "5022291000000009", "9999");
        resultMessage();
        // Two payments to different receivers leave two favourites.
        payByCard("09104000092", "5022291000000009", "9999");
        resultMessage();

        phone.start(new Intent(app, MainActivity.class));
        phone.tap(R.id.main_l_recharge);
        // `settle` returns the activity the app ends up on after the tap.
        assertTrue(phone.settle() instanceof BaseActivity);
        RecyclerView list = phone.current().findViewById(R.id.rv_contact_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the receiver paid first, so the list shows the newest purchase first.
        phone.tapRow(list, 1);
        assertEquals("09354000091", phone.text(R.id.tvreceive));
        assertTrue(phone.text(R.id.tvprice), phone.text(R.id.tvprice).startsWith("شارژ معمولی 10,000 ریالی"));
        // Funded again so the repeated charge can be paid.
        Phone.server().store().fundCard("5022291000000009", "9999", 100000);
        typeCard("5022291000000009");
        phone.type(R.id.etPassword, "9999");
        phone.tap(R.id.submit);
        assertTrue(resultMessage().startsWith(PAID));
        // The result dialog is closed before going back so that it does not cover the list.
        lastResult.findViewById(R.id.button_ok).performClick();

        phone.current().onBackPressed();
        phone.settle();
        RecyclerView favourites = phone.current().findViewById(R.id.rv_contact_list);
        // Repeating the first favourite moved it to the top, so row 0 is the receiver paid first.
        phone.swipeLeft(favourites, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The removal recorder is installed before the answer is clicked, so any row the list
        // removes afterwards is captured.
        List<String> animatedAway = recordRemovals(favourites);
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        phone.settle();
        // Declining removes nothing, so no row was animated away and both rows remain.
        assertEquals(new ArrayList<String>(), animatedAway);
        assertEquals(2, favourites.getChildCount());
        assertTrue(phone.texts().stream().anyMatch(t -> t.endsWith("09104000092")));
        assertTrue(phone.texts().stream().anyMatch(t -> t.endsWith("09354000091")));

        phone.swipeLeft(favourites, 0);
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        // A second swipe must open a new confirmation, not reuse the declined one.
        assertTrue(delete != confirm);
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        assertEquals(1, favourites.getAdapter().getItemCount());
        List<ServiceInfo> left = AppDatabaseHelper.getInstance(app).getFavoriteCharges();
        assertEquals(1, left.size());
        // Confirming deletes the top favourite, so only the other receiver is left in the
        // database.
        assertEquals("09104000092", left.get(0).getValue());
    }

    @Test
    public void aShortcutsChargeIsDialledOnceThoughTheAppIsResumedAfterTheCall() {
        PrefsHelper.putBoolean(app, "not_registered", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("432110000000010");
        for (int operator = 1; operator <= 2; operator++) {
            String number = "0935400010" + operator;
            // Shortcuts are created directly, one per operator value 1 and 2, each under its own
            // number.
            BaseActivity.createShortcut(number, "Reza", null, 20000, operator);
            Intent shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().stream()
                    .filter(pinned -> pinned.getId().equals(number)).findFirst().get().getIntent();
            ActivityController<BaseActivity> launched = Robolectric.buildActivity(BaseActivity.class, shortcut).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // The dial string is the same for both operators.
            assertEquals("tel:*555*1*1*2%23", shadowOf(launched.get()).getNextStartedActivity().getDataString());
            // the dialler goes away and the app comes back
            launched.pause().stop().restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            // A null next intent shows that nothing at all was started on the return, not even a
            // non-call activity.
            assertNull(shadowOf(launched.get()).getNextStartedActivity());
        }
    }

    @Test
    public void aCustomIrancellChargeIsConfirmedAtItsFaceValueAndItsPriceWithTax() {
        phone.start(BaseActivity.class, "charge");
        phone.tap(R.id.page_2);
        phone.type(R.id.quick_charge_number_et, "09354000020");
        phone.type(R.id.quick_charge_amount_et, "20000");
        phone.tap(R.id.customAmount);
        String price = phone.text(R.id.tvprice);
        // 20,000 plus 9% is 21,800. The face value is matched with a leading space so that
        // "120,000" would not pass.
        assertTrue(price, price.contains(" 20,000 ریالی") && price.contains("به مبلغ 21,800 ریال"));
    }

    @Test
    public void aPaymentScreenLeftAndOpenedAgainListensToTheNetworkOnce() {
        phone.openPayment("09354000120");
        phone.tap(R.id.backButton);
        phone.type(R.id.number, "09354000120");
        phone.tap(R.id.amount2ButtonLayout);
        assertEquals("09354000120", phone.text(R.id.tvreceive));
        // Exactly one connectivity receiver remains after leaving and reopening the payment
        // screen. Registering a second one without removing the first fails this check.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)).count());
    }

    @Test
    public void aSavedCardOfAnUnlistedBankShowsNoBankInTheRowOfADeletedCard() {
        phone.signUp("09124000011");
        // This card's bank is not in the app's bank list.
        payByCard("09354000111", "6369491000000111", "1111");
        resultMessage();
        payByCard("09354000112", "6037991000000112", "1111");
        resultMessage();

        phone.openPayment("09354000113");
        ListView cards = offeredCards("6");
        row(cards, "6037-99xxxxxxx-0112").findViewById(R.id.removeCard).performClick();
        // The list refreshes after the deletion asynchronously, so the test waits until one row
        // remains.
        phone.waitUntil(() -> cards.getChildCount() == 1);
        View left = cards.getChildAt(0);
        assertEquals("6369-49xxxxxxx-0111", Phone.text(left, R.id.tvCardNumber));
        // An unlisted bank gets an empty name and no icon in its row.
        assertEquals("", Phone.text(left, R.id.tvBankName));
        assertNull(((ImageView) left.findViewById(R.id.ivBankIcon)).getDrawable());
    }

    // ---- helpers ----

    /** Charges the receiver 10,000 rials on the first tab, typing the card as a finger would. */
    private void payByCard(String receiver, String card, String password) {
        phone.openPayment(receiver);
        typeCard(card);
        phone.type(R.id.etPassword, password);
        phone.tap(R.id.submit);
    }

    private void typeCard(String card) {
        EditText field = phone.current().findViewById(R.id.etNumber);
        // Cleared first so that a prefilled saved card does not end up in front of the typed
        // digits.
        field.setText("");
        for (char digit : card.toCharArray()) {
            field.append(String.valueOf(digit));
        }
    }

    /**
     * Types the first digits of a card and returns the list of saved cards the field offers.
     * Robolectric reports the window as not visible, so the field does not open its list by itself
     * when its filter answers; it is opened as the field opens it then.
     */
    private ListView offeredCards(String digits) {
        AutoCompleteTextView field = phone.current().findViewById(R.id.etNumber);
        field.setText("");
        field.requestFocus();
        field.append(digits);
        field.showDropDown();
        ListView cards = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Waits until the list has drawn a row for every card the adapter offers, so `row` can
        // search all of them.
        phone.waitUntil(() -> cards.getChildCount() == field.getAdapter().getCount());
        return cards;
    }

    private static View row(ListView list, String maskedCard) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvCardNumber)).getText().toString().equals(maskedCard)) {
                return row;
            }
        }
        // Fails the test by name when no row shows the masked number.
        throw new AssertionError("no row " + maskedCard);
    }

    /** The receivers of the rows the list animates away from now on (Robolectric draws no frames, so the animation is what shows a row leaving). */
    private static List<String> recordRemovals(RecyclerView list) {
        List<String> removed = new ArrayList<>();
        // The anonymous animator records each removed row's receiver into the list returned below,
        // which keeps filling after this method returns.
        list.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean animateRemove(RecyclerView.ViewHolder holder) {
                removed.add(((TextView) holder.itemView.findViewById(R.id.txtPackageDate)).getText().toString());
                return super.animateRemove(holder);
            }
        });
        return removed;
    }

    private long balance(String number, String pass) {
        try {
            // Waits on the first response and reads `balance` from its JSON body. A malformed body
            // is rethrown as an `AssertionError`, so it fails the test like an assertion.
            return new JSONObject(ServiceClient.getInstance().getJibBalance(number, pass).blockingFirst().body()).getLong("balance");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The result dialog shows the server's message and the reference of the receiver's last purchase. */
    private void assertResult(String serverMessage, String receiver) {
        String shown = resultMessage();
        // The dialog shows the server message, a newline, a label, then the server's reference for
        // the receiver's last purchase.
        assertEquals(serverMessage + "\nکد ارجاع:" + Phone.server().store().lastPurchaseReference(receiver), shown);
    }

    /** The text of the result dialog the payment screen shows next. */
    private String resultMessage() {
        phone.waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing dialog that has the result text view and is not the one already read
            // counts, so confirmation dialogs and earlier results are skipped.
            return dialog != null && dialog != lastResult && dialog.isShowing() && dialog.findViewById(R.id.textView_dialog) != null;
        });
        // Remembered so that the next call waits for a newer dialog.
        lastResult = ShadowDialog.getLatestDialog();
        return ((TextView) lastResult.findViewById(R.id.textView_dialog)).getText().toString();
    }

    private String shownTab() {
        Fragment tab = ((FragmentActivity) phone.current()).getSupportFragmentManager().findFragmentById(R.id.homeFrame);
        // Null when nothing is in the frame.
        return tab == null ? null : tab.getClass().getSimpleName();
    }

    private String error(int id) {
        CharSequence error = ((TextView) phone.current().findViewById(id)).getError();
        // Null when the field shows no error, which lets `assertEquals` compare against an
        // expected message directly.
        return error == null ? null : error.toString();
    }

}
