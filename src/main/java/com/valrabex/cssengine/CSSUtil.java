/*
 * Resolves the CSSStyle for a view, caching it where a CSS layout can hold it, and sets view
 * backgrounds across Android API levels. getStyleForView looks for a cached style in
 * CSSLayout.LayoutParams, then on a CSSLayout itself, and builds one with createCssStyleForView
 * only when none is cached. Building turns the view's tag into a CSSViewStyle and pulls the
 * engine's current qualifiers into it with update. It then fills a fresh style from it and adds a
 * default width of 100% when the default state has none.
 */
package com.valrabex.cssengine;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.valrabex.cssengine.attribute.CSSWidth;
import com.valrabex.cssengine.style.CSSStyle;
import com.valrabex.cssengine.style.States;
import com.valrabex.cssengine.view.CSSLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class CSSUtil {
	public static final String SPACE_STR = " ";

	/**
	 * Sets the background drawable of the view, using the API available on
	 * the running Android version
	 * 
	 * @param view
	 *            view to set the background to
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public final static void setViewBackground(View view, Drawable background) {
		if (view != null) {
			// setBackground exists only from API 16; older releases need the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16) {
				view.setBackgroundDrawable(background);
			} else {
				view.setBackground(background);
			}
		}
	}

	public static final CSSStyle getStyleForView(CSSEngine engine, View view) {
		CSSStyle ret;
		if (view == null || engine == null) {
			// A null engine or view gets an empty style, without the default width.
			ret = new CSSStyle();
		} else {
			// LayoutParams are checked first, so a CSSLayout nested inside another CSSLayout
			// caches its style in its LayoutParams, not on itself.
			if (view.getLayoutParams() instanceof CSSLayout.LayoutParams) {
				ret = ((CSSLayout.LayoutParams) view.getLayoutParams())
						.getStyle();
				// Once cached, the style is reused as it is; qualifiers loaded into the engine
				// later do not reach it.
				if (ret == null) {
					ret = createCssStyleForView(engine, view);
					((CSSLayout.LayoutParams) view.getLayoutParams())
							.setStyle(ret);
				}
			} else if (view instanceof CSSLayout) {
				ret = ((CSSLayout) view).getCssStyle();
				if (ret == null) {
					ret = createCssStyleForView(engine, view);
					((CSSLayout) view).setCssStyle(ret);
				}
			} else {
				ret = createCssStyleForView(engine, view);
			}
		}
		return ret;
	}

	/**
	 * Creates style for view
	 */
	public final static CSSStyle createCssStyleForView(CSSEngine cssEngine,
			View view) {
		CSSStyle style = new CSSStyle();
		CSSViewStyle vs = getViewStyle(cssEngine, view);
		if (vs != null) {
			vs.update();
			vs.fillStyle(style);
		}
		setupDefaultAttributes(style);
		return style;
	}

	/**
	 * Setup default attributes for specified style. (i.e. width, that is 100%;)
	 */
	private static void setupDefaultAttributes(CSSStyle style) {
		Set<ICSSAttribute> set = style.stateAttributes
				.get(States.Default.stateName);
		if (set == null) {
			set = new HashSet<ICSSAttribute>(1);
			style.stateAttributes.put(States.Default.stateName, set);
		}
		if (!containsWidthAttribute(set)) {
			// default width is 100%
			CSSWidth w = new CSSWidth();
			w.setupValue("100%");
			set.add(w);
		}
	}

	private static boolean containsWidthAttribute(Set<ICSSAttribute> attrs) {
		boolean ret = false;
		if (attrs != null) {
			for (ICSSAttribute a : attrs) {
				if (a instanceof CSSWidth) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns view style by-view and tag
	 */
	private final static CSSViewStyle getViewStyle(CSSEngine engine, View view) {
		CSSViewStyle ret;
		if (view == null) {
			ret = null;
		} else {
			Object keyedTagCss = view
					.getTag(CSSEngine.CSS_ENGINE_VIEW_TAG_KEY);
			// The keyed tag wins, so after the first parse the CSSViewStyle stored there is reused
			// and the plain string tag is not read again. A tag "button primary" yields the
			// qualifiers "button" and "primary"; empty pieces from doubled spaces are skipped by
			// addQualifier.
			Object tag = keyedTagCss != null ? keyedTagCss : view.getTag();

			if (tag == null) {
				ret = null;
			} else if (tag instanceof CSSViewStyle) {
				ret = (CSSViewStyle) tag;
			} else if (tag instanceof String) {
				String tagStr = (String) tag;
				String[] tms = tagStr.split(SPACE_STR);
				ret = new CSSViewStyle(engine);
				for (String q : tms) {
					ret.addQualifier(q);
				}
				view.setTag(CSSEngine.CSS_ENGINE_VIEW_TAG_KEY, ret);
			} else {
				ret = null;
			}
		}
		return ret;
	}
}
