/*
 * Checks where each home screen tile and drawer row leads, by reading the intent it starts: its
 * action when it has one, otherwise its "container" extra. A registered user reaches the screens
 * themselves. A guest, marked by the "not_registered" preference, is sent to "register" from most
 * entries, while a few, such as charge and reseller, still open directly.
 */
package ir.fenvimex.app555;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.fenvimex.app555.activity.MainActivity;
import unnamed.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home screen's tiles and drawer lead to their screens, or to register for a guest. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Phone phone = new Phone();

    private void openHome(boolean registered) {
        // Both preferences are written before MainActivity starts, so the screen reads them when
        // it is built.
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "showCaseView", true);
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "not_registered", !registered);
        phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private String tapRowFor(int position) {
        phone.tapRow(phone.current().findViewById(R.id.layout_nav_drawer_list), position);
        Intent next = phone.nextStarted();
        // The share row starts a chooser, which has an action and no container, so the action is
        // returned for it.
        return next.getAction() != null ? next.getAction() : next.getStringExtra("container");
    }

    private String tapFor(int id) {
        phone.tap(id);
        Intent next = phone.nextStarted();
        // Returns null when the tap started nothing, as the recharge tile does with no saved
        // favourites.
        return next == null ? null : next.getStringExtra("container");
    }

    @Test
    public void aRegisteredUsersDrawerAndTilesOpenTheirScreens() {
        openHome(true);
        RecyclerView drawer = phone.current().findViewById(R.id.layout_nav_drawer_list);
        assertEquals(7, drawer.getAdapter().getItemCount());
        String[] expected = {"profile", "jib", "reseller", "notification", "transaction", Intent.ACTION_CHOOSER, "aboutUs"};
        for (int position = 0; position < expected.length; position++) {
            // Drawer rows in order, with the share chooser at position 5.
            assertEquals(expected[position], tapRowFor(position));
        }

        assertEquals("jib", tapFor(R.id.jib_image));
        assertEquals("score", tapFor(R.id.score_layout));
        assertEquals("charge", tapFor(R.id.main_l_charge));
        assertEquals("campaign", tapFor(R.id.main_l_campaign));
        assertEquals("payBill", tapFor(R.id.main_l_payBill));
        phone.tap(R.id.main_iv_mtn);
        Intent operator = phone.nextStarted();
        // The operator image starts its screen with the operator named in an extra instead of a
        // container.
        assertEquals("MTN", operator.getStringExtra("operatorName"));

        phone.tap(R.id.main_l_activePackage);
        // The package tile opens a type-choice dialog; its call entry starts the package screen
        // with packageType "call".
        Dialog types = ShadowDialog.getLatestDialog();
        types.findViewById(R.id.package_dialog_l_call).performClick();
        Intent packages = phone.nextStarted();
        assertEquals("package", packages.getStringExtra("container"));
        assertEquals("call", packages.getStringExtra("packageType"));

        // With no saved recharges, nothing starts and a notice shows instead.
        assertEquals(null, tapFor(R.id.main_l_recharge));
        assertTrue(phone.texts().contains(phone.current().getString(R.string.no_fav_recharge_notice)));
    }

    @Test
    public void aGuestIsSentToRegister() {
        openHome(false);
        // Rows 0 and 4 need an account and lead to register, while row 2 still opens reseller.
        assertEquals("register", tapRowFor(0));
        assertEquals("register", tapRowFor(4));
        assertEquals("reseller", tapRowFor(2));
        assertEquals("register", tapFor(R.id.jib_image));
        assertEquals("register", tapFor(R.id.main_l_payBill));
        assertEquals("register", tapFor(R.id.main_l_packages));
        assertEquals("charge", tapFor(R.id.main_l_charge));
    }
}
