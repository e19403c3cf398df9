/*
 * Round-trips a zzk through a Parcel and compares bytes. write marshals the object into a byte
 * array. Each test restores those bytes into a fresh parcel, reads a copy through CREATOR and
 * writes the copy again. Equal arrays mean every field written is read back in the same order,
 * including a null string.
 */
package ir.fenvimex.app555;

import android.os.Parcel;

import com.google.android.gms.internal.crash.zzk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class SafeParcelTest {

    /**
     * Recycles the parcel only after marshall has copied its contents out, so the returned bytes
     * stay valid.
     */
    private static byte[] write(zzk value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    @Test
    public void zzkReadsBackThroughItsCreator() {
        zzk original = new zzk("crash-key", "value with ünïcode");
        byte[] written = write(original);

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(written, 0, written.length);
        // unmarshall leaves the position at the end of the data, so without rewinding CREATOR
        // would read past everything written.
        parcel.setDataPosition(0);
        zzk copy = zzk.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertArrayEquals(written, write(copy));
    }

    @Test
    public void aNullStringSurvivesTheRoundTrip() {
        byte[] written = write(new zzk(null, "b"));
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(written, 0, written.length);
        parcel.setDataPosition(0);
        assertArrayEquals(written, write(zzk.CREATOR.createFromParcel(parcel)));
    }
}
