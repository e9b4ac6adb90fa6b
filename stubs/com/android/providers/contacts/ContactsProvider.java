/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), holding contacts in
 * memory. insert adds a name and number and returns the row's URI; a PhoneLookup filter query
 * gives the names of the contacts whose number matches; a query on a row URI gives that row's
 * number and name, as the contact picker's result does. Register it with
 * Robolectric.setupContentProvider.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

	private final List<String[]> contacts = new ArrayList<String[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		contacts.add(new String[] { values.getAsString(Phone.DISPLAY_NAME), values.getAsString(Phone.NUMBER) });
		return ContentUris.withAppendedId(Phone.CONTENT_URI, contacts.size() - 1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
		if (uri.getPath().startsWith(PhoneLookup.CONTENT_FILTER_URI.getPath())) {
			for (String[] contact : contacts) {
				if (PhoneNumberUtils.compare(contact[1], uri.getLastPathSegment())) {
					cursor.addRow(contact);
				}
			}
		} else {
			int id = (int) ContentUris.parseId(uri);
			if (id >= 0 && id < contacts.size()) {
				cursor.addRow(contacts.get(id));
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return Phone.CONTENT_ITEM_TYPE;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
