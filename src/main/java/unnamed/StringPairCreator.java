/*
 * Parses one safe-parcel object into a zzk. It checks the object header, walks the fields by their
 * lengths up to the object's end, keeps the String fields 2 and 3, and verifies that the walk
 * stopped exactly at the end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.crash.zzk;

/**
 * Creator for zzk: reads back what zzk.writeToParcel writes through SafeParcelWriter, the object
 * header and the String fields 2 and 3. Fields with other ids are skipped by their length.
 */
public class StringPairCreator implements Parcelable.Creator<zzk> {

    public StringPairCreator() {
    }

    @Override
    public zzk createFromParcel(Parcel parcel) {
        String a = null;
        String b = null;
        int header = parcel.readInt();
        // Only the low 16 bits are compared; the marker bits above them are not checked.
        if ((header & 0xFFFF) != SafeParcelWriter.OBJECT_HEADER_ID) {
            throw new IllegalArgumentException("Expected object header, got 0x" + Integer.toHexString(header));
        }
        int size = parcel.readInt();
        // size counts the bytes after the length int, so end is where this object's fields stop.
        int end = parcel.dataPosition() + size;
        while (parcel.dataPosition() < end) {
            int fieldId = parcel.readInt() & 0xFFFF;
            int fieldSize = parcel.readInt();
            int fieldEnd = parcel.dataPosition() + fieldSize;
            // An empty field is a null written with writeNull.
            if (fieldId == 2 && fieldSize > 0) {
                a = parcel.readString();
            } else if (fieldId == 3 && fieldSize > 0) {
                b = parcel.readString();
            }
            // Jumping to fieldEnd skips unknown fields and whatever readString left unread; a
            // field 5 of 12 bytes, for example, is passed over whole.
            parcel.setDataPosition(fieldEnd);
        }
        // A field whose declared size runs past end leaves the position beyond it, which throws
        // here.
        if (parcel.dataPosition() != end) {
            throw new IllegalArgumentException("Overread allowed size end=" + end);
        }
        return new zzk(a, b);
    }

    @Override
    public zzk[] newArray(int size) {
        return new zzk[size];
    }
}
