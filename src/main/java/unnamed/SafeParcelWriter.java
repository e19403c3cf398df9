/*
 * Static helpers write a length-prefixed record into a Parcel. Each header first gets a zero
 * length, and the writer then seeks back and patches that length once the payload is written. An
 * object header is opened with beginObjectHeader, then the fields are written, and
 * finishObjectHeader is called with the position that was returned.
 */
package unnamed;

import android.os.Parcel;

/**
 * Writes objects in the safe-parcel layout: a header int (0xFFFF0000 | id) followed by the length
 * of what comes after it, both for the object itself and for each field. The lengths let a reader
 * skip fields whose ids it does not know. StringPairCreator reads this layout back.
 */
public class SafeParcelWriter {

    /**
     * Id carried in an object header (as opposed to a field header).
     */
    public static final int OBJECT_HEADER_ID = 20293;

    /**
     * OR-ed with an id held in the low 16 bits; a reader masks with 0xFFFF to get it back, so id 2
     * gives 0xFFFF0002.
     */
    private static final int HEADER_MARKER = 0xFFFF0000;

    private SafeParcelWriter() {
    }

    /**
     * Writes an object header with a length placeholder and returns the position after it, which
     * finishObjectHeader takes to fill in the length.
     */
    public static int beginObjectHeader(Parcel parcel) {
        return beginHeader(parcel, OBJECT_HEADER_ID);
    }

    /**
     * start must be the value beginObjectHeader returned, passed only after every field has been
     * written, so the length covers them all.
     */
    public static void finishObjectHeader(Parcel parcel, int start) {
        finishHeader(parcel, start);
    }

    /**
     * A null value is written as an empty field when writeNull is true, and left out otherwise.
     */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                // A null is written as a header with length 0, which StringPairCreator reads back
                // as null.
                parcel.writeInt(HEADER_MARKER | id);
                parcel.writeInt(0);
            }
            return;
        }
        int start = beginHeader(parcel, id);
        parcel.writeString(value);
        finishHeader(parcel, start);
    }

    private static int beginHeader(Parcel parcel, int id) {
        parcel.writeInt(HEADER_MARKER | id);
        parcel.writeInt(0);
        // The position after the zero placeholder is where the payload starts; the placeholder
        // sits 4 bytes before it.
        return parcel.dataPosition();
    }

    private static void finishHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // Seeks back over the 4-byte placeholder, overwrites it with the payload size, then
        // returns to end so later writes append: start 8 and end 28 write 20.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
