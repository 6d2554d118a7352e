package com.telvator.bfglib.bfgpurchase;

/**
 * Base64 helpers of the billing code.
 */
public class Base64 {

    /**
     * Encodes with the web-safe alphabet ('-' and '_' instead of '+' and '/') on one line, with or
     * without '=' padding.
     */
    public static String encodeWebSafe(byte[] source, boolean doPadding) {
        int flags = android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP;
        if (!doPadding) {
            flags |= android.util.Base64.NO_PADDING;
        }
        return android.util.Base64.encodeToString(source, flags);
    }
}
