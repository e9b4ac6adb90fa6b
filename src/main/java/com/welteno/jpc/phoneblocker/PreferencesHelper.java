package com.welteno.jpc.phoneblocker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes ints in the named SharedPreferences, so that the main screen and IncomingSms
 * share the same 'settings' values.
 */
public class PreferencesHelper {

	private SharedPreferences preferencias;

	public PreferencesHelper(String nombre, Context context) {
		preferencias = context.getSharedPreferences(nombre, Context.MODE_PRIVATE);
	}

	// 0 cuando la clave no existe
	public int getInt(String clave) {
		return preferencias.getInt(clave, 0);
	}

	public void writeInt(String clave, int valor) {
		preferencias.edit().putInt(clave, valor).commit();
	}
}
