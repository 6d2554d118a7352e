/*
 * Collects the attributes parsed from one CSS block, keeping one attribute per runtime class, so a
 * later attribute of the same class replaces the earlier one. Plain CSSBackground attributes are
 * merged field by field into a single background object. Background modifiers are also tracked by
 * class name so they can be pointed at that background. apply passes ordinary attributes to a
 * CSSStyle under a state name and sets modifiers up against the block's background instead.
 */
package com.valrabex.cssengine;

import com.valrabex.cssengine.attribute.CSSBackground;
import com.valrabex.cssengine.attribute.CSSBackgroundModifier;
import com.valrabex.cssengine.style.CSSStyle;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds parsed attributes from one block. Like in
 * <code>
 * h4 { color: black; /* hide *\/ }
 * </code> color will be parsed, hide would be excluded.
 */
public class CSSStyleBlock {
    public final Map<Class<? extends ICSSAttribute>, ICSSAttribute> attributes         = new HashMap<Class<? extends ICSSAttribute>, ICSSAttribute>();
    private final Map<String, CSSBackgroundModifier> backgroundModifiers = new HashMap<String, CSSBackgroundModifier>(4, 1);
    private CSSBackground                            background;

    /**
     * Copies only the fields that are non-null in other into b; with b holding a color and path p,
     * and other holding path q, b ends with its color and path q. A null for either argument does
     * nothing.
     */
    private static void setupBackgroundAttribute(CSSBackground b, CSSBackground other) {
        if (b == null || other == null) {
            return;
        }
        
        if (other.getColor() != null) {
            b.setColor(other.getColor());
        }
        if (other.getPath() != null) {
            b.setPath(other.getPath());
        }
        if (other.getHeight() != null) {
            b.setHeight(other.getHeight());
        }
        if (other.getPositionX() != null) {
            b.setPositionX(other.getPositionX());
        }
        if (other.getPositionY() != null) {
            b.setPositionY(other.getPositionY());
        }
        if (other.getTileMode() != null) {
            b.setTileMode(other.getTileMode());
        }
        if (other.getWidth() != null) {
            b.setWidth(other.getWidth());
        }

        return;
    }

    /**
     * Goes through addAttribute so that backgrounds merge and modifiers are tracked; the attribute
     * objects are shared, not cloned.
     */
    public void addAttributesFromBlock(CSSStyleBlock block) {
        Collection<ICSSAttribute> values = block.attributes.values();
        if (values.size() == 0) {
            return;
        }
        for (ICSSAttribute attribute : values) {
            addAttribute(attribute);
        }
    }

    public void addAttribute(ICSSAttribute attribute) {
        if (attribute == null) {
            return;
        }
        if (CSSBackground.class.equals(attribute.getClass())) {
            // The incoming background's set fields are written into the previous one, which is
            // kept. The exact-class test leaves subclasses out of this merge.
            if (background == null) {
                // The first background is kept by reference, so later merges change that same
                // object.
                background = (CSSBackground) attribute;
            } else {
                setupBackgroundAttribute(background, (CSSBackground) attribute);
                // Swapping in the kept background keeps the map entry for CSSBackground pointing
                // at the merged object.
                attribute = background;
            }
        }

        if (attribute instanceof CSSBackgroundModifier) {
            backgroundModifiers.put(attribute.getClass().getName(), (CSSBackgroundModifier) attribute);
        }
        attributes.put(attribute.getClass(), attribute);
    }

    public void setupBackground() {
        for (CSSBackgroundModifier attribute : backgroundModifiers.values()) {
            attribute.setupToBackground(background);
        }
    }

    /**
     * Modifiers never reach params; each is set up against the block's background, which is null
     * when no plain CSSBackground was added.
     */
    public void apply(String state, CSSStyle params) {
        for (ICSSAttribute attribute : attributes.values()) {
            if (attribute instanceof CSSBackgroundModifier) {
                ((CSSBackgroundModifier) attribute).setupToBackground(background);
            } else {
                params.addAttribute(state, attribute);
            }
        }
    }

    public String getAttributeValueByAttributeClass(Class<? extends ICSSAttribute> attName) {
        String ret = attributes.get(attName).getValue();
        return ret == null ? "" : ret;
    }

    public ICSSAttribute getAttributeByClass(Class<? extends ICSSAttribute> attName) {
        return attributes.get(attName);
    }

    public boolean containsAttribute(Class<? extends ICSSAttribute> className) {
        return attributes.containsKey(className);
    }

    public Collection<ICSSAttribute> getAttributes() {
        return attributes.values();
    }


}
