/*
 * Drives PhoneBlockerMainActivity through Robolectric against an in-memory ContactsProvider under
 * com.android.contacts. The screen is checked against the default SharedPreferences key
 * "blacklist", which holds the numbers as one string joined by ", ". Tests seed contacts and the
 * saved list before start(), and the first test shows those rows right after setup. rows() renders
 * every adapter row to compare number and name, and dialogs are reached through
 * ShadowAlertDialog.getLatestAlertDialog. Button clicks are followed by idling the main looper
 * before asserting.
 */
package com.welteno.jpc.phoneblocker;

import static com.welteno.jpc.phoneblocker.PhoneSettings.saveBlacklist;
import static com.welteno.jpc.phoneblocker.PhoneSettings.savedBlacklist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneBlockerMainActivityTest {

	private ContactsProvider contacts;

	@Before
	public void setUp() {
		// A fresh provider for each test, so row ids start again at 0 and no contact carries over
		// between tests.
		contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
	}

	private Uri addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		// The returned URI ends in the contact's list index, e.g. .../0 for the first one added;
		// the picker test hands this URI back as the result data.
		return contacts.insert(Phone.CONTENT_URI, values);
	}

	private static PhoneBlockerMainActivity start() {
		return Robolectric.buildActivity(PhoneBlockerMainActivity.class).setup().get();
	}

	/** Each row as "number|name", as the list shows it. */
	private static List<String> rows(PhoneBlockerMainActivity activity) {
		ListAdapter adapter = activity.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// With no view to reuse, each call builds a new row; text1 holds the number and text2
			// the name, or "N/A" when no contact matches.
			View row = adapter.getView(i, null, activity.getListView());
			rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "|"
					+ ((TextView) row.findViewById(android.R.id.text2)).getText());
		}
		return rows;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startListsSavedNumbersWithContactNamesAndPinsButtonsWhenBannerFails() {
		addContact("Ana", "+34600123456");
		saveBlacklist("+34600123456, 911222333");

		PhoneBlockerMainActivity activity = start();

		// 911222333 matches no contact, so its name shows N/A, while the saved +34600123456 picks
		// up Ana's name.
		assertEquals(Arrays.asList("+34600123456|Ana", "911222333|N/A"), rows(activity));
		// No ad loads in this test, and the banner is expected hidden, with the top control bar
		// pinned to the parent's bottom.
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity
				.findViewById(R.id.top_control_bar).getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		Spanned title = (Spanned) activity.getSupportActionBar().getTitle();
		assertEquals("Phone Blocker", title.toString());
		// The title must carry a TypefaceSpan with the light family rather than being plain text.
		assertEquals("sans-serif-light", title.getSpans(0, title.length(), TypefaceSpan.class)[0].getFamily());
	}

	private static AlertDialog openAddDialog(PhoneBlockerMainActivity activity) {
		activity.findViewById(R.id.botonVerde).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void addByHand(PhoneBlockerMainActivity activity, String typed) {
		AlertDialog dialog = openAddDialog(activity);
		((EditText) shadowOf(dialog).getView()).setText(typed);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void addByHandAppendsTrimmedNumbersIgnoresBlankAndWarnsOnHiddenType() {
		PhoneBlockerMainActivity activity = start();

		AlertDialog dialog = openAddDialog(activity);
		// The add dialog offers 5 items; index 4 is the one that opens the warning checked at the
		// end.
		assertEquals(5, shadowOf(dialog).getItems().length);
		// Outer spaces are trimmed but inner ones kept, as the saved string shows; the all-blank
		// entry below adds nothing and writes nothing.
		addByHand(activity, " +34 600 123 456 ");
		assertEquals(activity.getString(R.string.telefono_agregado), ShadowToast.getTextOfLatestToast());
		addByHand(activity, "911");
		addByHand(activity, "   ");

		assertEquals(Arrays.asList("+34 600 123 456|N/A", "911|N/A"), rows(activity));
		// Entries are saved in the order added, joined by ", ".
		assertEquals("+34 600 123 456, 911", savedBlacklist());

		dialog = openAddDialog(activity);
		shadowOf(dialog).clickOnItem(4);
		assertEquals("Advertencia", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void addFromContactsAddsPickedNumberAndNameAndIgnoresCancel() {
		Uri picked = addContact("Ana", "600123456");
		PhoneBlockerMainActivity activity = start();

		// botonRojo must start a pick for a phone contact with request code 3; the result is then
		// fed back by hand.
		activity.findViewById(R.id.botonRojo).performClick();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(Phone.CONTENT_TYPE, pick.intent.getType());
		assertEquals(3, pick.requestCode);

		// A cancel adds no row and writes nothing, so the key stays unset and reads back null,
		// unlike the empty string left once every entry is deleted.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, rows(activity).size());
		assertNull(savedBlacklist());

		// An OK result carries the row URI from addContact; the provider's row query gives that
		// row's number and name, hence "600123456|Ana".
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(Arrays.asList("600123456|Ana"), rows(activity));
		assertEquals("600123456", savedBlacklist());
	}

	@Test
	public void deleteAsksAndRemovesOnlyOnYes() {
		addContact("Ana", "600123456");
		saveBlacklist("600123456, 911");
		PhoneBlockerMainActivity activity = start();

		// Position 1 is 911, the second saved entry; the negative button must leave both rows.
		activity.getListView().performItemClick(null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Borrar", shadowOf(dialog).getTitle());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, rows(activity).size());

		activity.getListView().performItemClick(null, 1, 1);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("600123456|Ana"), rows(activity));
		assertEquals("600123456", savedBlacklist());
		assertEquals(activity.getString(R.string.telefono_removido), ShadowToast.getTextOfLatestToast());

		activity.getListView().performItemClick(null, 0, 0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The delete prompt for a contact's number names the contact.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Ana"));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows(activity).size());
		// Removing the last entry saves an empty string, not null.
		assertEquals("", savedBlacklist());
	}

	@Test
	public void blockModeDialogStoresTheChosenOptionForIncomingSms() {
		PhoneBlockerMainActivity activity = start();

		shadowOf(activity).clickMenuItem(R.id.action_settings);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no block_mode saved, getInt gives 0, so the first option is checked.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		// Picking an option stores its index at once, with no confirm button, and the next dialog
		// opens with it checked.
		shadowOf(dialog).clickOnItem(1);
		assertEquals(1, new PreferencesHelper("settings", activity).getInt("block_mode"));

		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}
}
