/*
 * Serves as a read-only contacts provider for the contact pickers. It answers two kinds of query:
 * phone-number lookups under the Phone data URI, and contact lookups by the id at the end of the
 * URI. Both go through `contact`, which maps an id to a name and a number. Each query builds a
 * one-row cursor, so every lookup yields exactly one contact. Writes change nothing.
 */
package ir.fenvimex.app555;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** The phone's address book for the contact pickers: three contacts, one number each. */
public class AddressBook extends ContentProvider {
    /**
     * The three ids tests pass to the picker; `contact` matches 7 and 8 explicitly, and 9 reaches
     * the default branch.
     */
    static final long RIGHTEL = 7;
    static final long IRANCELL = 8;
    static final long MCI = 9;

    /**
     * `id` must parse as an int, or `parseInt` throws. Any id other than 7 or 8 returns the
     * default contact, so unknown ids still resolve to a contact. Index 0 is the name and index 1
     * the number, stored with spaces and sometimes a country code.
     */
    private static String[] contact(String id) {
        switch (Integer.parseInt(id)) {
            case 7:
                return new String[]{"Sara", "+98 921 400 0003"};
            case 8:
                return new String[]{"Reza", "0935 400 0008"};
            default:
                return new String[]{"Ali", "+98 912 500 0011"};
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A prefix match rather than equality, so phone URIs with extra path or query parts still
        // reach the number branch.
        if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
            // The id comes from the first selection argument when arguments are given. Otherwise
            // every non-digit is stripped from the selection, so a selection like "contact_id = 8"
            // yields "8".
            String id = selectionArgs != null ? selectionArgs[0] : selection.replaceAll("\\D", "");
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER});
            phones.addRow(new Object[]{id, contact(id)[1]});
            return phones;
        }
        String id = uri.getLastPathSegment();
        MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.HAS_PHONE_NUMBER});
        // `HAS_PHONE_NUMBER` is always "1", so a caller that checks it goes on to the phone query.
        // The photo column is always null.
        contacts.addRow(new Object[]{id, contact(id)[0], null, "1"});
        return contacts;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
