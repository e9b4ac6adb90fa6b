/* Stand-in for the crash-reporting service: it only logs the session calls. */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

	private static final String TAG = "BugSenseHandler";

	public static void initAndStartSession(Context context, String apiKey) {
		Log.i(TAG, "initAndStartSession " + context.getPackageName());
	}

	public static void startSession(Context context) {
		Log.i(TAG, "startSession " + context.getPackageName());
	}
}
