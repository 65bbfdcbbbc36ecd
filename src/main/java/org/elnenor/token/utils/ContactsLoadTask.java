/*
 * Loads the phone contacts on a background thread, then swaps the shared session's contact list on
 * the main thread only when the read succeeded.
 */
package org.elnenor.token.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.ArrayList;

import contacts.ContactItem;
import session.SessionManager;

/**
 * Reads the phone contacts (name and number, by name) into SessionManager's contact list. Needs
 * READ_CONTACTS; without it the list is left as it was.
 */
public class ContactsLoadTask extends AsyncTask<Void, Void, ArrayList<ContactItem>> {

    private final Context context;

    public ContactsLoadTask(Context context) {
        // Only the application context is kept, so a task that outlives the calling activity does
        // not hold that activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public ArrayList<ContactItem> doInBackground(Void... voids) {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        // The cursor is closed by try-with-resources; rows come from the phone-number table, so a
        // contact with two numbers gives two items.
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                contacts.add(new ContactItem(cursor.getString(0), cursor.getString(1)));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            // Null signals failure, such as a SecurityException without READ_CONTACTS; an empty
            // but successful read still replaces the list.
            return null;
        }
        return contacts;
    }

    @Override
    public void onPostExecute(ArrayList<ContactItem> contacts) {
        if (contacts != null) {
            SessionManager.getInstance().setContacts(contacts);
        }
    }
}
