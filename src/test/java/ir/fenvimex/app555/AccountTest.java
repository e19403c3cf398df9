/*
 * Robolectric tests drive the app through the Phone helper: launching screens, tapping, typing and
 * waiting on conditions. They read or change server-side records through Phone.server().store().
 * The tests cover sign-up, refused input, the home screen's data and package sync, update prompts,
 * and forced logout. Each test registers its own number, and each server change is undone in a
 * finally block, so the tests do not depend on their run order.
 */
package ir.fenvimex.app555;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.fenvimex.app555.activity.BaseActivity;
import ir.fenvimex.app555.activity.MainActivity;
import unnamed.AppDatabaseHelper;
import unnamed.PrefsHelper;
import unnamed.ServiceClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up and the home screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own Phone.
     */
    private final Phone phone = new Phone();

    @Test
    public void aNewUserSignsUpFromTheTourToTheHomeScreen() {
        phone.launch();
        phone.tap(R.id.btn_skip);
        // Skipping the tour must land on BaseActivity, where registration happens.
        assertTrue(phone.settle() instanceof BaseActivity);

        // The balance reading 0 marks the home screen as loaded for this new account.
        phone.register("09121110001");
        phone.waitUntil(() -> "0".equals(phone.text(R.id.jib_balance_text)));
        assertEquals("09121110001", phone.text(R.id.phone_text));
        // Sign-up must have sent this device's push token for the number just registered.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Phone.server().store().pushToken("09121110001"));
    }

    @Test
    public void badNumbersAndWrongCodesAreRefused() {
        phone.start(BaseActivity.class, "register");
        phone.type(R.id.et_phone_number, "0912111");
        phone.tap(R.id.btn_continue);
        assertNotNull(((EditText) phone.current().findViewById(R.id.et_phone_number)).getError());

        phone.type(R.id.et_phone_number, "09121110002");
        phone.tap(R.id.btn_continue);
        phone.waitUntil(() -> phone.current().findViewById(R.id.et_code).isShown());
        String code = Phone.server().store().signUpCode("09121110002");
        // Types whichever of two codes differs from the real one, so the test never relies on the
        // code's value.
        phone.type(R.id.et_code, code.equals("11111") ? "22222" : "11111");
        String refused = phone.current().getString(R.string.error_in_request);
        phone.waitUntil(() -> phone.texts().contains(refused));
        // A refused code must leave the user on BaseActivity.
        assertTrue(phone.current() instanceof BaseActivity);
    }

    @Test
    public void theHomeScreenShowsWhatTheServerHoldsAndSyncsTheCatalogue() {
        phone.start(BaseActivity.class, "register");
        phone.register("09121110003");
        String pass = PrefsHelper.getString2(phone.current(), "password", "1");
        // blockingFirst waits for the server before MainActivity starts, so the profile exists
        // when the home screen loads it; it uses the password stored at registration.
        ServiceClient.getInstance().addProfile("09121110003", "سارا", "کریمی", false, "1990-5-17", pass).blockingFirst();

        phone.start(new Intent(phone.current(), MainActivity.class));
        phone.waitUntil(() -> "سارا کریمی".equals(phone.text(R.id.name_text)));
        assertEquals("0", phone.text(R.id.point_balance_text));
        assertEquals("0", phone.text(R.id.balance_text));

        AppDatabaseHelper db = new AppDatabaseHelper(phone.current());
        // the three operators' lists arrive separately
        phone.waitUntil(() -> PrefsHelper.getInt2(phone.current(), "mciPackageInternetVersion", 0) == 1
                && !db.getMtnPackages(30, "internet").isEmpty() && !db.getRtlPackages(30, "call").isEmpty());
        assertEquals(2, db.getMciPackages(30, "internet").size());
        assertEquals("۱۲ گیگ ماهانه", db.getMtnPackages(30, "internet").get(0).getTitle());
        assertEquals(1, db.getRtlPackages(30, "call").size());
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndAMajorOneForcesIt() {
        phone.start(BaseActivity.class, "register");
        phone.register("09121110004");
        try {
            // A minor release must offer a cancelable dialog, and the major one below a
            // non-cancelable one; finally restores 2.7.5 so later tests find the same release.
            Phone.server().store().release("2.8.0", 1);
            phone.start(new Intent(phone.current(), MainActivity.class));
            phone.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog optional = ShadowDialog.getLatestDialog();
            assertTrue(shadowOf(optional).isCancelable());
            // Closing the first dialog lets the next wait tell the new dialog apart by identity.
            optional.findViewById(R.id.App_no_exit).performClick();

            Phone.server().store().release("4.0.0", 1);
            phone.start(new Intent(phone.current(), MainActivity.class));
            phone.waitUntil(() -> ShadowDialog.getLatestDialog() != optional && ShadowDialog.getLatestDialog().isShowing());
            assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        } finally {
            Phone.server().store().release("2.7.5", 1);
        }
    }

    @Test
    public void aRefusedAppIsLoggedOutToRegister() {
        phone.start(BaseActivity.class, "register");
        phone.register("09121110005");
        // Access is revoked only inside the try, and finally restores it for the tests that
        // follow.
        Phone.server().store().revokeAccess(true);
        try {
            phone.start(new Intent(phone.current(), MainActivity.class));
            phone.waitUntil(() -> phone.settle() instanceof BaseActivity);
            // After logout the stored number reads as the default "1".
            assertEquals("1", PrefsHelper.getString2(phone.current(), "originalNumber", "1"));
            // describe() is also the failure message, so a failed run shows the screen state.
            assertTrue(phone.describe(), phone.describe().contains("fragment: RegisterFragment"));
        } finally {
            Phone.server().store().revokeAccess(false);
        }
    }

}
