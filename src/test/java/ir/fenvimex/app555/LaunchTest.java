/*
 * Checks that a fresh install started from the launcher reaches TourActivity showing
 * LayoutFragment, according to Phone's screen description.
 */
package ir.fenvimex.app555;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.fenvimex.app555.activity.TourActivity;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void freshInstallGoesFromTheLauncherToTheTour() {
        Phone phone = new Phone();
        assertTrue(phone.launch() instanceof TourActivity);
        assertTrue(phone.describe(), phone.describe().contains("fragment: LayoutFragment"));
    }
}
