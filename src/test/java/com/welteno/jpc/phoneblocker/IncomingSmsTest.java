/*
 * Sends SMS_RECEIVED as an ordered broadcast and checks whether it gets past the app's receivers.
 * With block_mode 1, a listed sender's message must be stopped; an unlisted sender, an empty list
 * or block_mode 0 must let it through. setUp saves one listed number before each test, and tests
 * overwrite it as needed.
 */
package com.welteno.jpc.phoneblocker;

import static com.welteno.jpc.phoneblocker.OrderedBroadcast.reachesLowerPriority;
import static com.welteno.jpc.phoneblocker.PhoneSettings.saveBlacklist;
import static com.welteno.jpc.phoneblocker.PhoneSettings.vibrating;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {

	// SMS-DELIVER PDUs saying "Hola", from +34600123456, +1600123456 and +34911222333.
	private static final String FROM_LISTED = "00040B914306103254F600005221812143000004C8373B0C";
	private static final String FROM_TAIL = "00040A91610021436500005221812143000004C8373B0C";
	private static final String FROM_UNLISTED = "00040B914319212233F300005221812143000004C8373B0C";

	@Before
	public void setUp() {
		saveBlacklist("+34600123456");
	}

	private static void blockMode(int mode) {
		new PreferencesHelper("settings", RuntimeEnvironment.getApplication()).writeInt("block_mode", mode);
	}

	/**
	 * Turns the hex text into bytes, two digits per byte, so "FF" parses to 255 and the cast makes
	 * it -1; the bytes go in as the only element of the "pdus" extra.
	 */
	private static Intent sms(String pdu) {
		byte[] bytes = new byte[pdu.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(pdu.substring(2 * i, 2 * i + 2), 16);
		}
		return new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { bytes });
	}

	@Test
	public void dropsSmsFromListedSenderInCallsAndSmsMode() {
		blockMode(1);

		assertFalse(reachesLowerPriority(sms(FROM_LISTED)));
		// A sender that differs from the listed number in its leading country code is expected to
		// be stopped too.
		assertFalse(reachesLowerPriority(sms(FROM_TAIL)));

		// With "-2" first, the listed number is the second entry and must still match.
		saveBlacklist("-2, +34600123456");
		assertFalse(reachesLowerPriority(sms(FROM_LISTED)));
	}

	@Test
	public void deliversSmsFromUnlistedSenderOrInCallsOnlyMode() {
		blockMode(1);
		assertTrue(reachesLowerPriority(sms(FROM_UNLISTED)));
		saveBlacklist("123");
		assertTrue(reachesLowerPriority(sms(FROM_UNLISTED)));

		AudioManager audio = vibrating();
		saveBlacklist("");
		assertTrue(reachesLowerPriority(sms(FROM_UNLISTED)));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

		// Mode 0 lets even a listed sender through.
		blockMode(0);
		assertTrue(reachesLowerPriority(sms(FROM_LISTED)));
	}
}
