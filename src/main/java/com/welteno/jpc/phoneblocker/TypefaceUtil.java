/*
 * Gives buttons and action bar titles the platform's light sans-serif family: a button gets a
 * Typeface directly, while a title, which takes only text, gets the family through a span.
 */
package com.welteno.jpc.phoneblocker;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;

/**
 * Sets Android's own Roboto Light (the family "sans-serif-light") on buttons and the action bar
 * title.
 */
public class TypefaceUtil {

	private static final String ROBOTO_LIGHT = "sans-serif-light";

	public static void applyRobotoLight(Context context, Button boton) {
		boton.setTypeface(Typeface.create(ROBOTO_LIGHT, Typeface.NORMAL));
	}

	public static void setRobotoLightToTitleActionBar(Context context, ActionBar actionBar, String titulo) {
		SpannableString s = new SpannableString(titulo);
		// The span runs from 0 to the title's length, so it covers the whole title.
		s.setSpan(new TypefaceSpan(ROBOTO_LIGHT), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(s);
	}
}
