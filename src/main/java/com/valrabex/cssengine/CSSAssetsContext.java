package com.valrabex.cssengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.valrabex.cssengine.style.Qualifier;

import java.util.Collection;

/** This interface exists to allow the CSSView to get images and CSS for a particular class from anything that implements this, instead of having to include
 * an Android Context.
 */
public interface CSSAssetsContext {

	/**
	 * Returning null lets the default wrapper fall back to loading the page from the app assets.
	 */
	public abstract Collection<Qualifier> getCss(Context context, String page);

	public abstract Bitmap getImage(Context context, String page);

	/**
	 * fontStyle is a Typeface style constant applied to whatever font is returned.
	 */
	public abstract Typeface getFont(Context context, String fontFamilyName, int fontStyle);

}
