/*
 * Wraps an optional CSSAssetsContext and falls back to the application's assets whenever the
 * wrapped context is absent or returns null. Stylesheets are parsed from an asset file with
 * CSSParser, and images are decoded from an asset stream. Fonts are loaded from an asset path, and
 * the requested style is applied to whichever typeface is chosen.
 */
package com.valrabex.cssengine;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;

import com.valrabex.cssengine.style.Qualifier;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

class CSSAssetsContextDefaultWrapper implements CSSAssetsContext {

	private static final String TAG = "CSSAssetsContextDefaultWrapper";
	/**
	 * Null until setAssetsContext is called; until then every lookup uses only the asset
	 * fallbacks.
	 */
	private CSSAssetsContext assetsContext = null;

	public void setAssetsContext(CSSAssetsContext assetsContext) {
		this.assetsContext = assetsContext;
	}

	@Override
	public Collection<Qualifier> getCss(Context context, String page) {
		Collection<Qualifier> out = null;
		if (assetsContext != null)
			out = assetsContext.getCss(context, page);
		if (out == null)
			out = getDefaultCss(context, page);
		return out;
	}

	/**
	 * Returns null when the asset is missing or reading it fails. The stream is closed in finally
	 * in both cases, and errors on close are ignored.
	 */
	protected Collection<Qualifier> getDefaultCss(Context context, String page) {
		AssetManager assetManager = context.getAssets();

		Collection<Qualifier> result = null;
		InputStream ims = null;
		try {
			ims = assetManager.open(page);
			result = CSSParser.parseStream(ims);
		} catch (FileNotFoundException e) {
			Log.w(TAG, "File Not Found - " + page);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (ims != null) {
					ims.close();
				}
			} catch (IOException ex) {
			}
		}

		return result;
	}

	@Override
	public Bitmap getImage(Context context, String page) {
		Bitmap out = null;
		if (assetsContext != null)
			out = assetsContext.getImage(context, page);
		if (out == null)
			out = getDefaultImage(context, page);
		return out;
	}

	/**
	 * The stream is always closed; returns null on a missing asset or on a decode failure.
	 */
	protected Bitmap getDefaultImage(Context context, String page) {
		InputStream ims = null;
		try {
			AssetManager assetManager = context.getAssets();
			ims = assetManager.open(page);
			return BitmapFactory.decodeStream(ims);
		} catch (FileNotFoundException e) {
			Log.w(TAG, "File Not Found - " + page);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ims != null) {
					ims.close();
				}
			} catch (IOException ex) {
			}
		}
		return null;
	}

	@Override
	public Typeface getFont(Context context, String fontFamilyName, int fontStyle) {
		Typeface typeFace = null;
		if (assetsContext != null)
			typeFace = assetsContext.getFont(context, fontFamilyName, fontStyle);
		if (typeFace == null) {
			try {
				typeFace = Typeface.createFromAsset(context.getAssets(), fontFamilyName);
			} catch (RuntimeException e) {
				// falls back to the default typeface below
			}
		}
		// Both branches pass fontStyle through Typeface.create, so a style such as Typeface.BOLD
		// is applied even to a typeface supplied by the wrapped context. A null family gives the
		// platform default in that style.
		if (typeFace == null)
			typeFace = Typeface.create((Typeface) null, fontStyle);
		else
			typeFace = Typeface.create(typeFace, fontStyle);
		return typeFace;
	}

}
