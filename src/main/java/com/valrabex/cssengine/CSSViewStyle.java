package com.valrabex.cssengine;

import android.text.TextUtils;

import com.valrabex.cssengine.style.CSSQualifierIdentifier;
import com.valrabex.cssengine.style.CSSStyle;
import com.valrabex.cssengine.style.Qualifier;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Contains all of the qualifiers, that were applied to
 * specified view. It applies only by-class, by-type qualifiers and by-id (only
 * one can be specified).
 */
public class CSSViewStyle {
	private final Map<CSSQualifierIdentifier, Qualifier> classQualifiers;
	private final Map<CSSQualifierIdentifier, Qualifier> typeQualifiers;
	/**
	 * ID qualifier. Only one id can be specified.
	 */
	private Qualifier id;
	private CSSEngine cssEngine;

	public CSSViewStyle(CSSEngine cssEngine) {
		this.cssEngine = cssEngine;
		// LinkedHashMap - to preserve order of qualifiers.
		classQualifiers = new LinkedHashMap<CSSQualifierIdentifier, Qualifier>();
		typeQualifiers = new LinkedHashMap<CSSQualifierIdentifier, Qualifier>();
	}

	public void addQualifier(String qualifier) {
		if (!TextUtils.isEmpty(qualifier)) {
			addQualifier(new Qualifier(qualifier));
		}
	}

	/**
	 * Adds qualifier to the appropriate collection (type, class or ID)
	 * 
	 * @param qualifier
	 *            qualifier to be added
	 */
	private void addQualifier(Qualifier qualifier) {
		// Selector kinds other than type, class and ID are ignored.
		switch (qualifier.identifier.selector) {
		case TYPE:
			addQualifier(typeQualifiers, qualifier);
			break;
		case CLASS:
			addQualifier(classQualifiers, qualifier);
			break;
		case ID:
			if (id == null) {
				id = qualifier;
			} else {
				// A second ID is merged into the first one instead of replacing it.
				id.inherit(qualifier);
			}
			break;
		default:
			break;
		}
	}

	private void addQualifier(
			Map<CSSQualifierIdentifier, Qualifier> destination,
			Qualifier toAdd) {
		if (toAdd == null) {
			return;
		}
		Qualifier q = destination.get(toAdd.identifier);
		if (q == null) {
			Qualifier toPut = new Qualifier(toAdd);
			destination.put(toPut.identifier, toPut);
		} else {
			q.inherit(toAdd);
		}
	}

	/**
	 * Fills the specified style with appropriate css attributes
	 * 
	 * @param cssStyle
	 *            style to be filled with css attributes
	 */
	public void fillStyle(CSSStyle cssStyle) {
		if (cssStyle == null) {
			return;
		}
		// by-type
		for (Qualifier typeQualifier : typeQualifiers.values()) {
			typeQualifier.fillStyle(cssStyle);
		}
		// by class
		for (Qualifier qualifier : classQualifiers.values()) {
			qualifier.fillStyle(cssStyle);
		}
		// by ID
		if (id != null) {
			id.fillStyle(cssStyle);
		}
	}

	/**
	 * Updates qualifiers added to this ViewStyle from CssEngine's Filled
	 * qualifiers
	 */
	public void update() {
		for (Qualifier typeQualifier : typeQualifiers.values()) {
			// Merges the engine's qualifier into the view's own qualifier. The engine may return
			// null for an identifier that is not registered.
			typeQualifier.inherit(cssEngine
					.getQualifier(typeQualifier.identifier));
		}
		// by class
		for (Qualifier qualifier : classQualifiers.values()) {
			qualifier.inherit(cssEngine.getQualifier(qualifier.identifier));
		}
		// by ID
		if (id != null) {
			id.inherit(cssEngine.getQualifier(id.identifier));
		}
	}
}
