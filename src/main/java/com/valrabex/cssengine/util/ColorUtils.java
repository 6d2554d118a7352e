/*
 * Maps the lowercase color names defined here to packed ARGB color ints for lookup by name.
 * Color.rgb always yields a fully opaque value (alpha 0xFF). The one exception is "clear", which
 * is built with Color.argb at zero alpha.
 */
package com.valrabex.cssengine.util;

import android.graphics.Color;

import java.util.HashMap;

public class ColorUtils {

    public static final String BLACK = "black";
    public static final String DARK_GRAY = "dark-gray";
    public static final String GRAY = "gray";
    public static final String LIGHT_GRAY = "light-gray";
    public static final String WHITE = "white";
    public static final String RED = "red";
    public static final String GREEN = "green";
    public static final String BLUE = "blue";
    public static final String YELLOW = "yellow";
    public static final String CYAN = "cyan";
    public static final String MAGENTA = "magenta";
    public static final String ORANGE = "orange";
    public static final String PURPLE = "purple";
    public static final String BROWN = "brown";
    public static final String CLEAR = "clear";

    /**
     * Keyed by the name constants below. A name that is not a key, including a different spelling
     * or capitalisation, gets null from get. The map is public and mutable, so later puts change
     * every lookup.
     */
    public static final HashMap<String, Integer> sColorNameMap;

    static {
        sColorNameMap = new HashMap<>();
        sColorNameMap.put(BLACK, Color.rgb(0, 0, 0));
        sColorNameMap.put(DARK_GRAY, Color.rgb(0x55, 0x55, 0x55));
        sColorNameMap.put(GRAY, Color.rgb(0x7F, 0x7F, 0x7F));
        sColorNameMap.put(LIGHT_GRAY, Color.rgb(0xAA, 0xAA, 0xAA));
        sColorNameMap.put(WHITE, Color.rgb(0xFF, 0xFF, 0xFF));
        sColorNameMap.put(RED, Color.rgb(0xFF, 0, 0));
        sColorNameMap.put(GREEN, Color.rgb(0, 0xFF, 0));
        sColorNameMap.put(BLUE, Color.rgb(0, 0, 0xFF));
        sColorNameMap.put(YELLOW, Color.rgb(0xFF, 0xFF, 0));
        sColorNameMap.put(CYAN, Color.rgb(0, 0xFF, 0xFF));
        sColorNameMap.put(MAGENTA, Color.rgb(0xFF, 0, 0xFF));
        sColorNameMap.put(ORANGE, Color.rgb(0xFF, 0x7F, 0));
        sColorNameMap.put(PURPLE, Color.rgb(0x7F, 0, 0x7F));
        sColorNameMap.put(BROWN, Color.rgb(0x99, 0x66, 0x33));
        // Color.argb(0, 0, 0, 0) packs to the int 0: transparent, with no color channels set.
        sColorNameMap.put(CLEAR, Color.argb(0, 0, 0, 0));
    }

}
