/*
 * Broadcasts PHONE_STATE_CHANGED and uses a priority -1 receiver to see which calls the app stops.
 * A ringing call whose number, spaces aside, equals or starts with a listed entry is stopped, as
 * is one with no number or "-2". Other states, unlisted numbers and an empty list pass through.
 * Several tests also check that the ringer mode from vibrating() ends as vibrate.
 */
package com.welteno.jpc.phoneblocker;

import static com.welteno.jpc.phoneblocker.OrderedBroadcast.reachesLowerPriority;
import static com.welteno.jpc.phoneblocker.PhoneSettings.saveBlacklist;
import static com.welteno.jpc.phoneblocker.PhoneSettings.vibrating;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

@RunWith(RobolectricTestRunner.class)
public class PhoneBlockerReceiverTest {

	/**
	 * A null number leaves out the incoming_number extra, which is how ringing(null) sends a
	 * hidden caller.
	 */
	private static Intent call(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state);
		return number == null ? intent : intent.putExtra("incoming_number", number);
	}

	private static Intent ringing(String number) {
		return call(TelephonyManager.EXTRA_STATE_RINGING, number);
	}

	@Test
	public void endsRingingCallFromListedNumberOrPrefix() {
		AudioManager audio = vibrating();
		saveBlacklist("600123456");

		// The incoming number has spaces the saved entry lacks and is still stopped.
		assertFalse(reachesLowerPriority(ringing("600 123 456")));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

		saveBlacklist("600");
		assertFalse(reachesLowerPriority(ringing("600999888")));
	}

	@Test
	public void unlistedNumberAndOtherStatesRingOn() {
		saveBlacklist("600123456");

		assertTrue(reachesLowerPriority(ringing("911222333")));
		// Only ringing is acted on: an idle broadcast for a listed number still reaches the lower
		// receiver.
		assertTrue(reachesLowerPriority(call(TelephonyManager.EXTRA_STATE_IDLE, "600123456")));

		AudioManager audio = vibrating();
		saveBlacklist("");
		assertTrue(reachesLowerPriority(ringing("911222333")));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}

	@Test
	public void failedHangUpLeavesTheUsersRingerMode() {
		ShadowContextImpl context = Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
		// With the telecom service removed, only the ringer mode is checked, for a listed and a
		// hidden caller.
		context.removeSystemService(Context.TELECOM_SERVICE);
		AudioManager audio = vibrating();
		saveBlacklist("600123456");

		reachesLowerPriority(ringing("600123456"));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		reachesLowerPriority(ringing(null));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}

	@Test
	public void endsHiddenCalls() {
		saveBlacklist("600123456");

		assertFalse(reachesLowerPriority(ringing(null)));
		assertFalse(reachesLowerPriority(ringing("-2")));

		// The add dialog tells the user to list '-1' or '-2' for hidden numbers.
		saveBlacklist("-1, -2");
		// A number merely ending in 2 is not taken for "-2", so it rings on.
		assertTrue(reachesLowerPriority(ringing("15550100002")));
	}
}
