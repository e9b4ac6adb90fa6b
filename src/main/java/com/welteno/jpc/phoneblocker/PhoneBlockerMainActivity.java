/*
 * Lets the user view and edit the blacklist that IncomingSms reads, and choose the block mode. The
 * list is stored as one ', '-joined string under 'blacklist' in default shared preferences.
 * onCreate splits it into m_phones and looks up a contact name for each entry into m_contacts. The
 * two lists must stay index-aligned, because the adapter counts rows by m_contacts and reads both
 * by position. Every add or delete updates both lists, rewrites the whole preference from m_phones
 * and refreshes the adapter. The options menu stores the block mode in a 'settings'
 * PreferencesHelper, and banner and interstitial ads load alongside.
 */
package com.welteno.jpc.phoneblocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;

public class PhoneBlockerMainActivity extends SherlockListActivity {

	private ArrayAdapter<String> m_adapter;
	/**
	 * Blacklist entries in stored order; the joined form of this list is what gets persisted.
	 */
	private ArrayList<String> m_phones;
	/**
	 * Display names parallel to m_phones, one per entry, with 'N/A' when no contact is known.
	 */
	private ArrayList<String> m_contacts;
	private SharedPreferences settings;
	private LayoutInflater m_Inflater;
	private Context miContexto;

	private static final String TAG = "DNDCallBlockerBlackListActivity";
	private static final String BLACKLIST_PREF = "blacklist";
	/**
	 * Request code for the contact picker, passed by escogerDesdeContactos and handled in
	 * onActivityResult.
	 */
	private static final int PICK_CONTACT = 3;
	/**
	 * Index of the type chosen in the manual-add dialog; it is reset to 0 each time that dialog
	 * opens.
	 */
	private int checkedItem;
	private PreferencesHelper options;
	private AdView adView;
	private Button botonFuente1, botonFuente2;
	private LinearLayout layoutBotones;
	private InterstitialAd interstitial;

	/**
	 * Gates the log helper; while true, every log call reaches logcat.
	 */
	public static boolean debug = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("FUCK", "---> CREANDO MAIN");
		BugSenseHandler.initAndStartSession(getApplicationContext(),
				"BUGSENSE_API_KEY");
		miContexto = this;

		settings = PreferenceManager.getDefaultSharedPreferences(miContexto);

		setContentView(R.layout.blacklist);

		BugSenseHandler.initAndStartSession(this, "BUGSENSE_API_KEY");
		BugSenseHandler.startSession(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		botonFuente1 = (Button) findViewById(R.id.botonVerde);
		botonFuente2 = (Button) findViewById(R.id.botonRojo);
		layoutBotones = (LinearLayout) findViewById(R.id.top_control_bar);

		adView = (AdView) this.findViewById(R.id.adView);
		// If the banner fails to load, it is hidden and the button bar is pinned to the parent's
		// bottom edge in its place.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int error) {

				super.onAdFailedToLoad(error);
				adView.setVisibility(android.view.View.GONE);
				RelativeLayout.LayoutParams paramLinear = (RelativeLayout.LayoutParams) layoutBotones
						.getLayoutParams();
				paramLinear.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutBotones.setLayoutParams(paramLinear);

				log("PUBLICIDAD FALLIDA");

			}
		});
		adView.loadAd(new AdRequest.Builder().build());


		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		interstitial.loadAd(new AdRequest.Builder().build());
		// The interstitial is shown as soon as it finishes loading, and again on back press if it
		// is loaded then.
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
				displayInterstitial();
			}
		});



		m_Inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_phones = new ArrayList<String>();
		m_contacts = new ArrayList<String>();

		TypefaceUtil.applyRobotoLight(PhoneBlockerMainActivity.this,
				botonFuente1);
		TypefaceUtil.applyRobotoLight(PhoneBlockerMainActivity.this,
				botonFuente2);

		TypefaceUtil.setRobotoLightToTitleActionBar(
				PhoneBlockerMainActivity.this, getSupportActionBar(),
				"Phone Blocker");

		// Only a non-empty preference is split; '' would otherwise yield one empty entry.
		String tmp_phones = settings.getString(BLACKLIST_PREF, "");
		if (!tmp_phones.equals("")) {
			String[] tmp_phonesArr = tmp_phones.split(", ");
			Collections.addAll(m_phones, tmp_phonesArr);
			for (String s : m_phones) {
				// Each number is looked up through PhoneLookup to show a saved contact's display
				// name. An unmatched number gets 'N/A' so both lists keep the same length.
				ContentResolver cr = getContentResolver();
				Uri uri = Uri.withAppendedPath(
						PhoneLookup.CONTENT_FILTER_URI, Uri.encode(s));
				Cursor cur = cr.query(uri, new String[] { Phone.DISPLAY_NAME },
						null, null, null);
				if (cur.moveToFirst()) {
					String name = cur.getString(cur
							.getColumnIndex(Phone.DISPLAY_NAME));
					m_contacts.add(name);
				} else {
					m_contacts.add("N/A");
				}
				cur.close();
			}
		}

		m_adapter = new ArrayAdapter<String>(this, R.layout.blacklist_list_item, m_phones) {

			// Row count follows m_contacts rather than m_phones, which is why the two lists must
			// always change together.
			public int getCount() {
				return m_contacts.size();
			}

			// Reuses convertView when the list offers one; text1 shows the number from m_phones
			// and text2 the name at the same index.
			public View getView(int position, View convertView, ViewGroup parent) {
				View row;
				if (convertView == null) {
					row = m_Inflater.inflate(
							R.layout.blacklist_list_item, null);
				} else {
					row = convertView;
				}

				TextView tv1 = row.findViewById(android.R.id.text1);
				tv1.setText(getItem(position));

				TextView tv2 = row.findViewById(android.R.id.text2);
				tv2.setText(m_contacts.get(position));

				return row;
			}
		};

		setListAdapter(m_adapter);

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder dialogoBorrar = new AlertDialog.Builder(miContexto);
				dialogoBorrar.setTitle("Borrar");
				dialogoBorrar.setMessage("¿Está seguro de borrar\""
						+ m_contacts.get(position)
						+ "\" de la lista?");
				dialogoBorrar.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Removing the same index from both lists keeps them aligned for
								// getCount and getView.
								m_phones.remove(position);
								m_contacts.remove(position);
								String tmp_phones = "";
								if (m_phones.size() > 0) {
									// ArrayList.toString gives '[a, b]', and cutting the brackets
									// leaves 'a, b', the ', ' form that onCreate and IncomingSms
									// split on. An empty list stores ''.
									tmp_phones = m_phones.toString();
									tmp_phones = tmp_phones.substring(1,
											tmp_phones.length() - 1);
								}
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putString(BLACKLIST_PREF, tmp_phones);
								editor.commit();

								m_adapter.notifyDataSetChanged();

								String toast_text = getString(R.string.telefono_removido);
								Toast.makeText(getApplicationContext(),
										toast_text, Toast.LENGTH_SHORT).show();

							}

						});

				dialogoBorrar.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				dialogoBorrar.create();
				dialogoBorrar.show();

			}
		});

		options = new PreferencesHelper("settings", getApplicationContext());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			final String[] items = { getString(R.string.option1),
					getString(R.string.option2) };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog preselects the stored block_mode index and saves whichever option is
			// tapped; IncomingSms screens messages only when it is 1.
			builder.setTitle(getString(R.string.title_block_mode))
			.setSingleChoiceItems(items,
					options.getInt("block_mode"),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int item) {
					options.writeInt("block_mode", item);
					dialog.dismiss();
				}
			});

			builder.setIcon(R.drawable.phone);
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case (PICK_CONTACT):
			// Only a successful pick with a data URI is handled; a cancelled picker or a missing
			// URI leaves the list unchanged.
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				if (null == contactData) {
					return;
				}
				Cursor c = managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {

					try {
						// Number and display name are read from the first row and trimmed.
						// getColumnIndexOrThrow throws IllegalArgumentException when a column is
						// absent; that is logged, and the preference is not rewritten.
						m_phones.add(c.getString(
								c.getColumnIndexOrThrow(Phone.NUMBER)).trim());
						m_contacts.add(c.getString(
								c.getColumnIndexOrThrow(Phone.DISPLAY_NAME))
								.trim());
						String tmp_phones;
						// Persists with the same bracket-stripping join as the delete path.
						tmp_phones = m_phones.toString();
						tmp_phones = tmp_phones.substring(1,
								tmp_phones.length() - 1);

						SharedPreferences.Editor editor = settings.edit();
						editor.putString(BLACKLIST_PREF, tmp_phones);
						editor.commit();

						m_adapter.notifyDataSetChanged();
						String toast_text = getString(R.string.telefono_agregado);
						Toast.makeText(getApplicationContext(), toast_text,
								Toast.LENGTH_SHORT).show();
					} catch (IllegalArgumentException ex) {
						Log.e(TAG, ex.getMessage());
					}
				}
			}
			break;
		}
	}

	public void escogerDesdeContactos(View target) {

		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// setType replaces the URI given to the constructor, so the picker is chosen by the phone
		// content type. The result must carry the NUMBER and DISPLAY_NAME columns onActivityResult
		// reads.
		intent.setType(Phone.CONTENT_TYPE);
		startActivityForResult(intent, PICK_CONTACT);

	}

	@SuppressLint("NewApi")
	public void agregarNumeroTelefonico(View target) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		checkedItem = 0;
		
		input.setInputType(InputType.TYPE_CLASS_PHONE);

		input.setHint(R.string.hint_tipo_numero);

		alert.setSingleChoiceItems(R.array.manual_phonenumber_types, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						checkedItem = item;
						log("ITEM SELECIONADO: " + checkedItem);
						// Index 4 of manual_phonenumber_types only opens a warning about hidden
						// numbers; the entry is still added as typed.
						if (checkedItem == 4) {
							log("Número Oculto Bloqueado");
							AlertDialog.Builder mensajeAdvertencia = new AlertDialog.Builder(
									miContexto);
							mensajeAdvertencia.setPositiveButton(
									android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});

							mensajeAdvertencia
							.setIcon(R.drawable.ic_warning_logo72x72);

							mensajeAdvertencia.setTitle("Advertencia");

							mensajeAdvertencia
							.setMessage("Las llamadas con números ocultos son reconocidos por las operadoras a través de los valores '-1', '-2' o ambas.\n\n Si desea continuar agregue cualquiera de esos 2 valores para bloquear las llamadas con números ocultos");
							mensajeAdvertencia.show();

						}
					}
				});
		alert.setView(input);

		alert.setIcon(R.drawable.phone);
		alert.setTitle(R.string.agregar_numero);

		alert.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Blank input is ignored. Anything else is stored as typed with no type
						// marker, so IncomingSms drops its leading characters like any other
						// entry.
						String value = input.getText().toString().trim();
						if (!value.equals("")) {
							switch (checkedItem) {
							case 1:
								value = value.trim();
								break;
							case 2:
								value = value.trim();
								break;
							case 3:
								value = value.trim();
								break;
							case 4:
								value = value.trim();
								break;
							default:
								break;
							}

							m_phones.add(value);

							// Manual entries have no contact, so 'N/A' keeps m_contacts aligned
							// with m_phones.
							m_contacts.add("N/A");


							String tmp_phones;
							// Same join as the other paths: '[a, b, c]' is stored as 'a, b, c'.
							tmp_phones = m_phones.toString();
							tmp_phones = tmp_phones.substring(1,
									tmp_phones.length() - 1);

							SharedPreferences.Editor editor = settings.edit();
							editor.putString(BLACKLIST_PREF, tmp_phones);
							editor.commit();

							m_adapter.notifyDataSetChanged();
							String toast_text = getString(R.string.telefono_agregado);
							Toast.makeText(getApplicationContext(), toast_text,
									Toast.LENGTH_SHORT).show();

						}

					}
				});

		alert.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		alert.show();

	}


	public void displayInterstitial() {
		// Showing is skipped until the ad has loaded, so an early call does nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d("FUCK", "---> DESTROY PHONE BLOCKER");
		// The banner follows the activity lifecycle: paused in onPause, resumed in onResume and
		// destroyed here.
		adView.destroy();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		Log.d("FUCK", "---> PAUSA PHONE BLOCKER");
		adView.pause();
		super.onPause();

	}

	@Override
	protected void onResume() {
		adView.resume();
		super.onResume();

	}

	private void log(String mensajeParam) {
		if (debug == true)
		{
			Log.d("FUCK", "--->" + mensajeParam);
		}

	}

	@Override
	public void onBackPressed() {
		// If an interstitial is loaded, it is shown before the default back handling finishes the
		// activity.
		displayInterstitial();
		super.onBackPressed();

	}

}
