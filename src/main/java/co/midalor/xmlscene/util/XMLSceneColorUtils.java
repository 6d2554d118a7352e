/*
 * Maps the color name constants below to packed Android color ints. The static block fills the map
 * once, when the class is loaded. A lookup such as sColorNameMap.get(ORANGE) gives Color.rgb(0xFF,
 * 0x7F, 0x00), and a name that is not listed gives null.
 */
package co.midalor.xmlscene.util;

import android.graphics.Color;

import java.util.HashMap;

public class XMLSceneColorUtils {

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
     * recommends value for shadow radius
     */  
    public static final float DEFAULT_SHADOW_RADIUS = 0.01f;  

    /**
     * Public and mutable, so any caller can add or replace entries. Keys are case-sensitive: "Red"
     * finds nothing, while "red" finds Color.rgb(0xFF, 0x00, 0x00).
     */
    public static final HashMap<String, Integer> sColorNameMap;

    static {
        sColorNameMap = new HashMap<String, Integer>();
        // Color.rgb sets alpha to 0xFF, so every entry except CLEAR is fully opaque.
        sColorNameMap.put(BLACK, Color.rgb(0x00, 0x00, 0x00));
        sColorNameMap.put(DARK_GRAY, Color.rgb(0x55, 0x55, 0x55));
        sColorNameMap.put(GRAY, Color.rgb(0x7F, 0x7F, 0x7F));
        sColorNameMap.put(LIGHT_GRAY, Color.rgb(0xAA, 0xAA, 0xAA));
        sColorNameMap.put(WHITE, Color.rgb(0xFF, 0xFF, 0xFF));
        sColorNameMap.put(RED, Color.rgb(0xFF, 0x00, 0x00));
        sColorNameMap.put(GREEN, Color.rgb(0x00, 0xFF, 0x00));
        sColorNameMap.put(BLUE, Color.rgb(0x00, 0x00, 0xFF));
        sColorNameMap.put(YELLOW, Color.rgb(0xFF, 0xFF, 0x00));
        sColorNameMap.put(CYAN, Color.rgb(0x00, 0xFF, 0xFF));
        sColorNameMap.put(MAGENTA, Color.rgb(0xFF, 0x00, 0xFF));
        sColorNameMap.put(ORANGE, Color.rgb(0xFF, 0x7F, 0x00));
        sColorNameMap.put(PURPLE, Color.rgb(0x7F, 0x00, 0x7F));
        sColorNameMap.put(BROWN, Color.rgb(0x99, 0x66, 0x33));
        // CLEAR is the only entry with alpha 0: a fully transparent black whose int value is 0.
        sColorNameMap.put(CLEAR, Color.argb(0x00, 0x00, 0x00, 0x00));
    }
}
