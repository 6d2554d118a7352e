/*
 * Loads email addresses from the device contacts in two steps. queryPhoneBookContacts starts an
 * asynchronous query on the given AsyncQueryHandler. The caller then passes the Cursor it gets
 * back to parseContactsCursor, which collects the address column into a list.
 */
package co.midalor.sdk.internal.util;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;

public class PhoneBookContactsHelper {
    public static void queryPhoneBookContacts(final AsyncQueryHandler asyncQueryHandler) {
        String[] projection;
        String sortOrder, selection;

        projection = new String[] {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                Email.DATA
        };
        // The CASE gives 1 to display names without @ and 2 to those with it, so contacts whose
        // name is itself an address sort after named ones, then by name and address.
        sortOrder = "CASE WHEN " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " +
                Phone.DISPLAY_NAME + ", " + Email.DATA + " COLLATE NOCASE";
        // Excludes rows whose address is empty.
        selection = Email.DATA + " NOT LIKE ''";
        asyncQueryHandler.startQuery(0,
                null,
                Email.CONTENT_URI,
                projection,
                selection,
                null,
                sortOrder);
    }

    public static ArrayList<String> parseContactsCursor(Cursor cursor) {
        String email;

        ArrayList<String> phoneBookContacts = new ArrayList<String>();

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                email = cursor.getString(cursor.getColumnIndex(Email.DATA));
                if (email != null) {
                    phoneBookContacts.add(email);
                }
            }
            // The cursor is closed after a non-empty read, so the caller must not use it
            // afterward.
            cursor.close();
        }

        return phoneBookContacts;
    }
}
