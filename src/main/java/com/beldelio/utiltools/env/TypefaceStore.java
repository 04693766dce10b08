/*
 * Caches two typefaces from the app's assets in static fields, creating each on its first request
 * and returning that same object afterwards.
 */
package com.beldelio.utiltools.env;

import android.content.Context;
import android.graphics.Typeface;

/** Keeps the typefaces from assets/fonts, each loaded once.
 * 
 *
 */
public class TypefaceStore {
	
	private static Typeface robotoThin;
	private static Typeface robotoCondensed;
	
	static public Typeface getRobotoThin(Context context)	{
		// Only the first caller's context is used to read the asset; later contexts are not used.
		if (robotoThin == null)
			robotoThin = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
		return robotoThin;
	}
	
	static public Typeface getRobotoCondensed(Context context)	{
		if (robotoCondensed == null)
			robotoCondensed = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		return robotoCondensed;
	}
}
