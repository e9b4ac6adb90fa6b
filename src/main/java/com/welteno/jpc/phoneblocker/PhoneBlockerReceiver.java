package com.welteno.jpc.phoneblocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

/**
 * Receives call-state broadcasts and ends the call when the incoming number matches a saved list,
 * checking in order: hidden number, exact match, prefix, suffix, then substring.
 */
public class PhoneBlockerReceiver extends BroadcastReceiver {
	
	//INF etiqueta mostrada en log
	private static final String DNDTAG = "PhoneBlocker";
// Keys para tomar el valor de los distintos tipos de bloqueo
	protected static final String EXACTO_PREF = "blacklist";
	/**
	 * All four keys name the same "blacklist" preference, so every block below reads the same
	 * comma-space separated list.
	 */
	protected static final String INICIA_PREF = "blacklist";
	protected static final String TERMINA_PREF = "blacklist";
	protected static final String CONTIENE_PREF = "blacklist";
	//variables numero ocultos antigua revisar si puedo eliminarlas
	String numeroOcultoUno = "05550100000";
	String numeroOcultoDos= "-2";
	// Ringer mode the user had when the call began; every reset and hang-up returns to it.
	int modoTimbre;

	@Override
	//INF metodo principal 
	public void onReceive(Context context, Intent intent) {
		//seleccionando preferencias lista de numeros guardados
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		//estado de llamada
		String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		//se usa bundle para buscar el numero entrante que hace la llamada
		Bundle bundle = intent.getExtras();
		// A hidden caller comes with no number, read as "" so the checks below can compare it.
		String numeroEntrante = bundle.getString("incoming_number", "");

		//mensaje para saber si funciona el broadcast
		Log.d(DNDTAG, "INF: Broadcast received.");
		//mensaje para ver si selecciona numero guardado
		Log.d("PRUEBA", prefs.getString("blacklist", "PREFERENCIA GUARDADA: no hay número"));
		//mensaje para ver si numero entrante lee correctamente
		Log.i("PRUEBA", "NUMERO_ENTRANTE: " + numeroEntrante);

		//INF PROCESO bloquear llamadas numero extacto, empieza desde y extacto y contiene		
		//suena telefono el broadcast funciona
		if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING))
		{
			Log.d(DNDTAG, "INF: TELÉFONO SONANDO, APLICACIÓN DISPONIBLE.");
			modoTimbre = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

			//bloquear blacklist contiene y blacklist completa
			boolean llamadaBloqueada = false;

//inicia bloque blacklistContiene
			
			//variables especificas para bloquear por parte de un numero
			String numeroDesconocidoContiene = prefs.getString(CONTIENE_PREF, "");
			// split(", ") on an empty preference yields one empty string, so the loops below run
			// once with "" rather than zero times.
			String[] listaNumerosContiene = numeroDesconocidoContiene.split(", ");

			//mensaje para vel valor del numero oculto
			Log.d("PRUEBA", "NUMERO OCULTO BLOQUEADO: " + numeroDesconocidoContiene);

			for (String numeroActual : listaNumerosContiene) {
				//BLOQUEO NUMERO OCULTO
				//SI EL NUMERO ENTRANTE ES NULO O TAMAÑO 0 O -1 O -2
				try {
					 // A visible number breaks out of this first loop on its first entry, so for
					 // visible callers the startsWith check after the try is never reached here.
					 if (!(numeroEntrante == null 
							|| numeroEntrante.trim().length() == 0
							|| numeroEntrante.trim().equals("-1") 
							|| numeroEntrante.trim().equals("-2")
							|| numeroActual == null)) 
					 {
						 //INF si el numero es visible se sigue sonando
						 Log.d("PRUEBA", "NO ES UN NUMERO PRIVADO SIGO SONANDO");
						 break;
					 } 
					 else 
					{
						//INF bloqueo numero privado 
						Log.d("PRUEBA", "NUMERO PRIVADO: "+ numeroEntrante);
						AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
						// The ringer is set back to the mode the user had when the call began.
						audioManager.setRingerMode(modoTimbre);
						llamadaBloqueada = false;
					
						// A true result means abortBroadcast and endCall both ran without
						// throwing; on false the prefix test below still runs.
						if (bloquearLlamada(context)) {
							//log llamada bloqueada invocada desde bloquear llamada
							Log.i("PRUEBA", "NUMERO PRIVADO BLOQUEADO: " + numeroEntrante);
							// bloquear llamada nomas retorne con true y return sale de onReceive
							return;
						} 
					}	
				}catch (Exception e){
					Log.d("FUNCIONA PERO NO SE PORQUE DA ERROR xD", "ERROR" + e);
				}			

				Log.d("PRUEBA", "VIENDO SI NUMERO OCULTO [" + numeroEntrante + "] CONTIENE [" + numeroActual + "]");

				//METODO INICIA CON NUMERO, CON BASE EN LA LISTA  
				if (numeroEntrante.startsWith(numeroActual)) 
				{
					//INF bloqueando numero oculto debug
					if (bloquearLlamada(context)) 
					{
						Log.i("PRUEBA", "NUMERO OCULTO CONTIENE: " + numeroEntrante);
						return;	
					} 
				}
				else
				{
					Log.d("PRUEBA", "NUMERO ACTUAL VACIO Y SIGO SONANDO");
					break;
				}
			}

			//ATENCION Desde aqui la segunda parte de blacklist
			if (llamadaBloqueada)
				return;

			Log.d("PRUEBA", "NUMERO OCULTO CONTIENE FALLIDO");
//FIN bloque blacklistContiene

//INICIA bloque blacklistExacto
			//Configure la app para bloquear todas las llamadas de un solo número.

			String numerosExactos = prefs.getString(EXACTO_PREF, "");

			String [] elemento = numerosExactos.split(", ");
			Log.d( "PRUEBA", "VALOR DE NUMEROS EXACTOS: "  + numerosExactos );

			for(String x:elemento ) {		

				//RECORDATORIO LO QUE CONTIENE X ES EL VALOR ACTUAL DEL ELEMENTO
				Log.d("PRUEBA", "IGUALANDO [" + numeroEntrante + "] CON [" + x + "]");
				// Both sides are reduced to digits first, so "+1 (555) 010-0000" equals
				// "15550100000"; an empty entry only matches a number with no digits.
				if (normalizarNumeroTelefono(numeroEntrante).equals(normalizarNumeroTelefono(x)))
				{
					if(bloquearLlamada(context)){
						//llamada bloqueada invocada desde bloquear llamada
						//gracias a llamadaBloqueada solo se necesita una variable
						Log.i("PRUEBA", "BLOQUEADO EXACTAMENTE "+ numeroEntrante);
						llamadaBloqueada = true;
						break;
					} 
				}
			}

			if (llamadaBloqueada) {
				//sale de onReceive
				return;
			}

			Log.d("PRUEBA", "IGUALACION FALLIDA");
			//FIN bloque blacklistExacto

//INICIA bloque blacklistInicia
			String numerosInicia = prefs.getString(INICIA_PREF, "");

			String [] numeroBloqueadoInicia = numerosInicia.split(", ");
			Log.d( "PRUEBA", "NUMEROS BLOQUEADOS EN INICIA: " + numerosInicia);

			//una entrada vacia detiene la revision de la lista
			for(String numeroActualInicia : numeroBloqueadoInicia)
			{
				Log.d( "PRUEBA", "VIENDO SI EL NUMERO ACTUAL ESTA VACIO: " + numeroActualInicia );

				// An empty entry ends the scan and restores the user's ringer mode; entries after a
				// blank one are never checked.
				if (numeroActualInicia != null && numeroActualInicia.length() != 0)				
				{
					Log.d( "PRUEBA", "VIENDO SI [" + numeroEntrante + "] INICIA CON [" + numeroActualInicia  + "]" );

					// Prefix test on digits only: entry "555" matches incoming "+555123", because
					// the plus sign is stripped. The hidden-number entries '-1' and '-2' are not
					// digits to match.
					if (!numeroActualInicia.startsWith("-") && normalizarNumeroTelefono(numeroEntrante).startsWith(normalizarNumeroTelefono(numeroActualInicia)))
					{
						if(bloquearLlamada(context)){
							//se bloqueo y salgo del bucle y metodo.
							Log.i("PRUEBA", "BLOQUEADO INICIA: "+ numeroEntrante);
							llamadaBloqueada = true;
							break;
						}
					}
					else
					{
						Log.d("PRUEBA", "NUMERO ACTUAL VACIO Y SIGO SONANDO");        
					}
				}
				else
				{				
					Log.d("PRUEBA", "NUMERO ACTUAL ESTA VACIO");
					AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setRingerMode(modoTimbre);
					llamadaBloqueada = false;
					break;
				}
			}

			if (llamadaBloqueada)
				return;

			Log.d("PRUEBA", "INICIO FALLIDO");
//FIN bloque blacklistInicia

//INICIA bloque blacklistTermina			
			String numerosTermina = prefs.getString(TERMINA_PREF, "");

			String [] numeroBloqueadoTermina = numerosTermina.split(", ");
			Log.d( "PRUEBA", "NUMEROS BLOQUEADOS EN TERMINA: " + numerosTermina);

			for(String numeroActualTermina : numeroBloqueadoTermina)
			{
				if (numeroActualTermina != null && numeroActualTermina.length() != 0)				
				{
					Log.d( "PRUEBA", "VIENDO SI [" + numeroEntrante + "] TERMINA CON [" + numeroActualTermina  + "]" );

					// Suffix test on digits only: entry "0000" matches "555-010-0000". As above,
					// '-1' and '-2' are skipped.
					if (!numeroActualTermina.startsWith("-") && normalizarNumeroTelefono(numeroEntrante).endsWith(normalizarNumeroTelefono(numeroActualTermina)))
					{
						if(bloquearLlamada(context)){
							//se bloqueo y salgo del bucle y metodo.
							Log.i("PRUEBA", "BLOQUEADO TERMINA: "+ numeroEntrante);
							llamadaBloqueada = true;
							break;
						}
					}
					else
					{
						Log.d("PRUEBA", "NUMERO ACTUAL VACIO Y SIGO SONANDO");        
					}
				}
				else
				{				
					Log.d("PRUEBA", "NUMERO ACTUAL ESTA VACIO");
					AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setRingerMode(modoTimbre);
					llamadaBloqueada = false;
					break;
				}
			}

			if (llamadaBloqueada)
				return;

			Log.d("PRUEBA", "TERMINA FALLIDO");

//FIN bloque blacklistTermina			
//INICIA bloque blacklistContiene			


			String numerosContiene = prefs.getString(CONTIENE_PREF, "");

			String [] numeroBloqueadoContiene= numerosContiene.split(", ");
			Log.d( "PRUEBA", "NUMEROS BLOQUEADOS EN CONTIENE: " + numerosContiene);

			for(String numeroActualContiene : numeroBloqueadoContiene)
			{
				if (numeroActualContiene != null && numeroActualContiene.length() != 0)				
				{
					Log.d( "PRUEBA", "VIENDO SI [" + numeroEntrante + "] CONTIENE [" + numeroActualContiene  + "]" );

					//CONTIENE : se compara sin normalizar el numero
					if (numeroEntrante.contains(numeroActualContiene))
					{
						if(bloquearLlamada(context)){
							//se bloqueo y salgo del bucle y metodo.
							Log.i("PRUEBA", "BLOQUEADO CONTIENE: "+ numeroEntrante);
							llamadaBloqueada = true;
							break;
						}
					}
					else
					{
						Log.d("PRUEBA", "NUMERO ACTUAL VACIO Y SIGO SONANDO");        
					}
				}
				else
				{				
					Log.d("PRUEBA", "NUMERO ACTUAL ESTA VACIO");
					AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setRingerMode(modoTimbre);
					llamadaBloqueada = false;
					break;
				}
			}

			//termina bloquear complicado
			if (llamadaBloqueada)
				return;

			Log.d("PRUEBA", "CONTIENE FALLIDO");      

//FIN bloque blacklistContiene
		}//fin del phone.states
	}

	/**
	 * Keeps only the characters 0-9; "+34 600-12" becomes "3460012". Empty or all-symbol input
	 * gives "".
	 */
	public String normalizarNumeroTelefono(String numero) {
		// Passing null here throws NullPointerException, which is not caught in onReceive outside
		// the first loop's try.
		return numero.replaceAll("[^0123456789]", "");
	}

	//bloquear normalmente
	private boolean bloquearLlamada(Context context) {
		boolean retorne = true;
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		try {

			// Stops lower-priority receivers from seeing the call state; this only has effect on
			// an ordered broadcast.
			abortBroadcast();
			ITelephony telephonyService = null;
			// Below Android 9 (API 28) ITelephony is reached through the private getITelephony
			// method of the runtime TelephonyManager class, so reflection and setAccessible are
			// required. From API 28 on it has no endCall, and TelecomManager ends the call.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
				TelephonyManager tlManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				Class c = Class.forName(tlManager.getClass().getName());
				Method m = c.getDeclaredMethod("getITelephony");
				m.setAccessible(true);
				telephonyService = (ITelephony) m.invoke(tlManager);
			}

			// silencia el timbre mientras se cuelga
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

			// Any exception from lookup, reflection or endCall lands in the catch, which sets the
			// user's ringer mode back.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
			} else {
				telephonyService.endCall();
			}

			// Restores the mode the user had before the call.
			audioManager.setRingerMode(modoTimbre);


		} catch (Exception e) {
			e.printStackTrace();
			audioManager.setRingerMode(modoTimbre);
			// False tells onReceive the call was not ended so it keeps checking the remaining
			// entries and blocks.
			retorne = false;
		}
		return retorne;

	}
}
