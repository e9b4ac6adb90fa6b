/*
 * Screens incoming SMS against the blacklist kept in default shared preferences and aborts the
 * broadcast when the sender matches. onReceive acts only when the 'settings' helper holds
 * block_mode 1. It decodes each PDU in the intent and hands the sender to filter. filter makes
 * four passes over the same ', '-separated list: exact match, starts with, ends with and contains.
 * Every comparison goes through normalizarNumeroTelefono, so only digits count.
 * PhoneBlockerMainActivity writes the list, joining entries with the same ', ' separator.
 */
package com.welteno.jpc.phoneblocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * abortBroadcast only affects ordered broadcasts, so blocking depends on the SMS broadcast
 * reaching this receiver in that form.
 */
public class IncomingSms extends BroadcastReceiver {
	final SmsManager sms = SmsManager.getDefault();
	/**
	 * Log tag for the broadcast and ringing messages in filter.
	 */
	private static final String DNDTAG = "PhoneBlocker";
	/**
	 * All four pass keys name the same 'blacklist' preference, so every pass reads the one list
	 * the main activity maintains.
	 */
	protected static final String INICIA_PREF = "blacklist";
	protected static final String CONTIENE_PREF = "blacklist";
	protected static final String TERMINA_PREF = "blacklist";
	protected static final String EXACTO_PREF = "blacklist";
	@Override
	public void onReceive(Context context, Intent intent) {
		final Bundle bundle = intent.getExtras();
		String senderNum;
		String message;

		final PreferencesHelper myOptions = new PreferencesHelper("settings",
				context);
		// block_mode holds the index picked in the main activity's settings dialog; only index 1
		// turns screening on, and any other value lets every SMS through untouched.
		if (myOptions.getInt("block_mode") == 1) {
			try {

				// A broadcast without extras is ignored.
				if (bundle != null) {

					// Each element of 'pdus' is the byte array of one message part, so a message
					// split into several parts is checked once per part.
					final Object[] pdusObj = (Object[]) bundle.get("pdus");

					String originMessage;
					for (int i = 0; i < pdusObj.length; i++) {
						SmsMessage currentMessage = SmsMessage
								.createFromPdu((byte[]) pdusObj[i]);
						senderNum = currentMessage.getDisplayOriginatingAddress();

						message = currentMessage.getDisplayMessageBody();

						originMessage = currentMessage.getOriginatingAddress();
						if (BuildConfig.DEBUG) {
							Log.i("SmsReceiver", "senderNum: " + senderNum
									+ "; message: " + message
									+ "; ORIGEN DEL MENSAJE: " + originMessage);
						}
						
						// Only the display sender is checked; the body and raw originating address
						// are read just for the debug log.
						filter(context, senderNum);

					}

				}

			} catch (Exception e) {
				// Any exception thrown while decoding or filtering ends up here and is only
				// logged. The broadcast goes on to other receivers unless abortBroadcast already
				// ran.
				Log.e("SmsReceiver", "Exception smsReceiver" + e);

			}
		}
	}

	/**
	 * Compares one sender against every blacklist entry in four passes and calls abortBroadcast on
	 * each hit. abortBroadcast does not leave the method, so later entries and passes still run
	 * and may abort again.
	 */
	public void filter(Context context, String incomingNumber) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		Log.d(DNDTAG, "INF: Broadcast received."); 
		Log.d("PRUEBA",
				settings.getString("blacklist",
						"PREFERENCIA GUARDADA: no hay número"));
		if (BuildConfig.DEBUG) {
			Log.i("PRUEBA", "NUMERO_ENTRANTE: " + incomingNumber);
		}
		
		Log.d(DNDTAG, "INF: TELÉFONO SONANDO, APLICACIÓN DISPONIBLE.");

		// Ringer mode the user has; an empty entry below sets it back to this.
		int modoTimbre = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.getRingerMode();

		boolean llamadaBloqueada = false;

		// An empty preference splits into one empty string, never an empty array.
		String preferencesCommaString = settings.getString(EXACTO_PREF, "");
		String[] stringArray = preferencesCommaString.split(", ");
		Log.d("PRUEBA", "VALOR DE NUMEROS EXACTOS: "+ preferencesCommaString);
		for (String actual : stringArray) {

			// Each entry is compared without its first character and without its first three.
			// Nothing is left of an entry of three characters or fewer, such as '-2', so it is
			// skipped here and in the passes below.
			if (actual.length() <= 3) {
				continue;
			}
			String obtenerCodPais = actual.substring(1);
			actual = actual.substring(3);
			Log.d("PRUEBA","IGUALANDO [" + incomingNumber + "] CON" + " ["+  actual+ "]");
			// Example: for the entry '+34600123456', obtenerCodPais is '34600123456' and actual is
			// '600123456'. An incoming '600 123 456' normalizes to '600123456' and matches the
			// second form.
			if (normalizarNumeroTelefono(incomingNumber).equals(
					normalizarNumeroTelefono(actual))
					|| normalizarNumeroTelefono(incomingNumber).equals(
							normalizarNumeroTelefono(obtenerCodPais))) {
				Log.i("PRUEBA", "BLOQUEADO EXACTAMENTE " + incomingNumber);

				abortBroadcast();

			}
		}
		if (llamadaBloqueada == false) {
			Log.d("PRUEBA", "IGUALACION FALLIDA");
		}


		String preferencesCommaString02 = settings.getString(INICIA_PREF, "");
		String[] stringArray02 = preferencesCommaString02.split(", ");
		Log.d("PRUEBA", "NUMEROS BLOQUEADOS EN INICIA: "+ preferencesCommaString02);
		for (String actual : stringArray02) {
			Log.d("PRUEBA", "VIENDO SI EL NUMERO ACTUAL ESTA VACIO: " + actual);
			// An empty entry, as an empty preference produces, sets the ringer back to the user's
			// mode and stops this pass.
			if (actual == null || (actual.length() == 0)) {
				Log.d("PRUEBA", "NUMERO ACTUAL ESTA VACIO");
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setRingerMode(modoTimbre);
				llamadaBloqueada = false;

				break;
			}

			// The first three characters are dropped as in the exact pass. '+34600' leaves '600',
			// so any number whose digits start with 600 is blocked.
			if (actual.length() <= 3) {
				continue;
			}
			actual = actual.substring(3);

			Log.d("PRUEBA", "VIENDO SI [" + incomingNumber + "] INICIA CON [" + actual + "]");

			if (normalizarNumeroTelefono(incomingNumber).startsWith(
					normalizarNumeroTelefono(actual))) {
				Log.i("PRUEBA", "BLOQUEADO INICIA: " + incomingNumber);
				abortBroadcast();

			} else {
				Log.d("PRUEBA", "NUMERO ACTUAL VACIO Y SIGO SONANDO");
			}
		}
		if (llamadaBloqueada == false) {
			Log.d("PRUEBA", "INICIO FALLIDO");
		}

		String preferencesCommaString03 = settings.getString(TERMINA_PREF, "");
		String[] stringArray03 = preferencesCommaString03.split(", ");
		Log.d("PRUEBA", "NUMEROS BLOQUEADOS EN TERMINA: "+ preferencesCommaString03);
		for (String actual : stringArray03) {

			// Empty entries restore the user's ringer mode and end this pass, as in the starts-with
			// pass.
			if (actual == null || (actual.length() == 0)) {
				Log.d("PRUEBA", "NUMERO ACTUAL ESTA VACIO");
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setRingerMode(modoTimbre);
				llamadaBloqueada = false;

				break;
			}

			if (actual.length() <= 3) {
				continue;
			}
			actual = actual.substring(3);

			Log.d("PRUEBA", "VIENDO SI [" + incomingNumber + "] TERMINA CON ["+ actual + "]");

			// Example: the entry '+34456' becomes '456', and '+1 (555) 123-456' normalizes to
			// '1555123456', which ends with it and is blocked.
			if (normalizarNumeroTelefono(incomingNumber).endsWith(
					normalizarNumeroTelefono(actual))) {
				Log.i("PRUEBA", "BLOQUEADO TERMINA: " + incomingNumber);
				abortBroadcast();

			} else {
				Log.d("PRUEBA", "NUMERO ACTUAL VACIO Y SIGO SONANDO");
			}
		}
		if (llamadaBloqueada == false) {
			Log.d("PRUEBA", "TERMINA FALLIDO");
		}

		String preferencesCommaString04 = settings.getString(CONTIENE_PREF, "");
		String[] stringArray04 = preferencesCommaString04.split(", ");
		Log.d("PRUEBA", "NUMEROS BLOQUEADOS EN CONTIENE: "+ preferencesCommaString04);
		for (String actual : stringArray04) {

			if (actual == null || (actual.length() == 0)) {
				Log.d("PRUEBA", "NUMERO ACTUAL ESTA VACIO");
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setRingerMode(modoTimbre);
				llamadaBloqueada = false;

				break;
			}

			if (actual.length() <= 3) {
				continue;
			}
			actual = actual.substring(3);

			Log.d("PRUEBA", "VIENDO SI [" + incomingNumber + "] CONTIENE ["+ actual + "]");

			// Matches the trimmed entry anywhere in the digits: with the entry '+34123',
			// '600123999' contains '123' and is blocked.
			if (normalizarNumeroTelefono(incomingNumber).contains(
					normalizarNumeroTelefono(actual))) {
				Log.i("PRUEBA", "BLOQUEADO CONTIENE: " + incomingNumber);
				abortBroadcast();

			} else {
				Log.d("PRUEBA", "NUMERO ACTUAL VACIO Y SIGO SONANDO");
			}
		}
		if (llamadaBloqueada == false) {
			Log.d("PRUEBA", "CONTIENE FALLIDO");
		}

	}

	/**
	 * Keeps only the digits 0-9, so '+34 (600) 12-34' becomes '346001234'; a null argument throws
	 * NullPointerException.
	 */
	public String normalizarNumeroTelefono(String telefono) {
		return telefono.replaceAll("[^0123456789]", "");
	}
}
