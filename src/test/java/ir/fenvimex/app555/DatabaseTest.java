/*
 * Checks the local database helper directly, without screens: the score that credit changes build
 * up, and how favourite charges and favourite internet packages are keyed, counted and deleted.
 * Before every test `Phone.newProcess` runs and the helper is then fetched for the test's
 * application, so each test starts from whatever state that reset leaves.
 */
package ir.fenvimex.app555;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ir.fenvimex.app555.utility.GC;
import unnamed.AppDatabaseHelper;
import unnamed.CounterQuad;
import unnamed.ServiceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The local score and favourites that the home screen and the repeat screens read. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private AppDatabaseHelper db;

    @Before
    public void openDatabase() {
        // Runs before `getInstance`, so the helper is obtained after the reset.
        Phone.newProcess();
        db = AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void purchasesCountPendingScoreInOneRow() {
        assertFalse(db.hasScore(db));
        GC.changeCredit(false, "12,500");
        // The two purchases total 13,300. The single score row reports 13 pending below, with
        // nothing valid and nothing sent yet.
        GC.changeCredit(false, "800");
        assertTrue(db.hasScore(db));
        CounterQuad score = db.getScore(db);
        assertEquals(13, score.getInvalidScore());
        assertEquals(0, score.getValidScore());
        assertEquals(0, score.getSent());
    }

    @Test
    public void aRepeatedFavouriteChargeIsKeptOnce() {
        assertFalse(db.hasFavoriteCharges());
        db.saveFavoriteCharge("09121111111", "09352222222", "10000", 1, "100", "card", "");
        // The same sender, receiver and amount saved again leaves one favourite, not two.
        db.saveFavoriteCharge("09121111111", "09352222222", "10000", 1, "200", "card", "");
        db.saveFavoriteCharge("09121111111", "09353333333", "20000", 2, "150", "jib", "");
        List<ServiceInfo> favourites = db.getFavoriteCharges();
        assertEquals(2, favourites.size());
        assertEquals("09352222222", favourites.get(0).getValue());

        // Deletion goes by the favourite's kind, taken from the row read back.
        db.deleteFavoriteCharge(favourites.get(0).getKind());
        assertEquals(1, db.getFavoriteCharges().size());
    }

    @Test
    public void favouritePackagesAreKeyedByPackage() {
        assertFalse(db.hasFavoriteInternetPacks());
        db.saveFavoriteInternetPack(7, 30, 2, 50000, 1, "09121111111", "۵ گیگ");
        // The same package for a different number is still one favourite, so packages are keyed by
        // the package id 7.
        db.saveFavoriteInternetPack(7, 30, 2, 50000, 1, "09124444444", "۵ گیگ");
        assertTrue(db.hasFavoriteInternetPacks());
        assertEquals(1, db.getFavoriteInternetPacks().size());
        // Deleting by package id 7 removes that single entry, leaving none.
        db.deleteFavoriteInternetPack(7);
        assertFalse(db.hasFavoriteInternetPacks());
    }
}
