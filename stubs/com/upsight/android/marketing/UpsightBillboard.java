/*
 * Stand-in for the Upsight Android SDK's billboard (com.upsight.android.marketing.UpsightBillboard),
 * which no package registry serves. A billboard shows the marketing content that the Upsight
 * service sends for its scope; there is no such service here, so no content comes, nothing is
 * shown and the handler is never called.
 */
package com.upsight.android.marketing;

import com.upsight.android.UpsightContext;

public class UpsightBillboard {

    public static UpsightBillboard create(UpsightContext upsight, String scope, UpsightBillboardHandlers.DefaultHandler handler) {
        return new UpsightBillboard();
    }

    public void destroy() {
    }

    /** Where content would be shown. */
    public static class AttachParameters {
    }
}
