/*
 * Checks the rules behind the charge, card and date screens: the operator picked from a number's
 * prefix, which full numbers are accepted, the bank found from a card number, and
 * Persian-Gregorian date conversion in both directions.
 */
package ir.fenvimex.app555;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.fenvimex.app555.utility.GC;
import unnamed.PersianDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the charge, card and date screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void operatorComesFromTheNumbersPrefix() {
        // getOperatorId is called statically with only the four-digit prefix; different prefixes
        // can share an id, so 0912 and 0990 both give 1.
        assertEquals(1, GC.getOperatorId("0912"));
        assertEquals(1, GC.getOperatorId("0990"));
        assertEquals(2, GC.getOperatorId("0935"));
        assertEquals(3, GC.getOperatorId("0921"));
        assertEquals(4, GC.getOperatorId("0932"));
        assertEquals(5, GC.getOperatorId("0999"));
    }

    @Test
    public void blockedListsAndRangesRejectNumbers() {
        GC gc = GC.getInstance();
        // isValidNumber takes the full eleven-digit number, and two numbers of the same length are
        // rejected while two others pass.
        assertFalse(gc.isValidNumber("09171234567"));
        assertFalse(gc.isValidNumber("09121234567"));
        assertTrue(gc.isValidNumber("09011234567"));
        assertTrue(gc.isValidNumber("09351234567"));
    }

    @Test
    public void cardPrefixNamesTheBank() {
        GC gc = GC.getInstance();
        assertEquals(R.drawable.bank_melli, gc.getCardInfo("6037991234567890").getIconResId());
        // The dashed form gives the same icon as the plain digits, so separators do not change the
        // lookup.
        assertEquals(R.drawable.bank_melli, gc.getCardInfo("6037-9912-3456-7890").getIconResId());
        assertEquals(R.drawable.bank_mellat, gc.getCardInfo("6104331234567890").getIconResId());
        // Twelve digits with the same leading digits as the first card give icon 0, so a short
        // number yields no bank even when its prefix matches.
        assertEquals(0, gc.getCardInfo("603799123456").getIconResId());
    }

    @Test
    public void persianDatesConvertBothWays() {
        PersianDate date = new PersianDate();
        // The string overload takes Gregorian year, month and day and the getters then return the
        // Persian date; the same object is reused, and each setDate overwrites it.
        date.setDate("2024", "3", "20");
        assertEquals(1403, date.getYear());
        assertEquals(1, date.getMonth());
        assertEquals(1, date.getDay());
        date.setDate("2025", "3", "20");
        assertEquals(12, date.getMonth());
        assertEquals(30, date.getDay());

        // The int overload goes the other way: a Persian date in, Gregorian values out from the
        // getters.
        date.setDate(1403, 12, 30);
        assertEquals(2025, date.getYear());
        assertEquals(3, date.getMonth());
        assertEquals(20, date.getDay());
    }
}
