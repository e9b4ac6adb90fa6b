package com.android.internal.telephony;

/**
 * The app's declaration of the platform's hidden telephony interface, reached by reflection in
 * PhoneBlockerReceiver; at run time the platform's own class is loaded.
 */
public interface ITelephony {

	boolean endCall();
}
