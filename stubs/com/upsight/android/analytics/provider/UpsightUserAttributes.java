/*
 * Stand-in for the Upsight Android SDK's user attributes
 * (com.upsight.android.analytics.provider.UpsightUserAttributes), which no package registry
 * serves. Nothing is sent anywhere: the attributes put are kept in VALUES, by name.
 */
package com.upsight.android.analytics.provider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UpsightUserAttributes {

    /** The latest value put for each attribute name. */
    public static final Map<String, String> VALUES = Collections.synchronizedMap(new HashMap<String, String>());

    public static void put(UpsightSessionContext session, String key, String value) {
        VALUES.put(key, value);
    }
}
