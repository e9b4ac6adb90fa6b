package com.welteno.jpc.phoneblocker;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

/**
 * The phone's settings that the tests set and read: the app's saved blacklist and the ringer mode.
 */
class PhoneSettings {

	static void saveBlacklist(String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("blacklist", value).commit();
	}

	static String savedBlacklist() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("blacklist", null);
	}

	static AudioManager vibrating() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		return audio;
	}
}
