package com.welteno.jpc.phoneblocker;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/**
 * Sends an ordered broadcast to the receivers that the manifest registers, and tells whether it
 * got past them to a receiver of lower priority.
 */
class OrderedBroadcast {

	static boolean reachesLowerPriority(Intent intent) {
		final boolean[] reached = { false };
		BroadcastReceiver lower = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent received) {
				reached[0] = true;
			}
		};
		IntentFilter filter = new IntentFilter(intent.getAction());
		filter.setPriority(-1);
		Context app = RuntimeEnvironment.getApplication();
		app.registerReceiver(lower, filter, Context.RECEIVER_EXPORTED);
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
		app.unregisterReceiver(lower);
		return reached[0];
	}
}
