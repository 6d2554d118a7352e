/*
 * Stand-in for Fabric's kit start-up (io.fabric.sdk.android.Fabric), which no package registry
 * serves. It starts no kit; the kits it is given are kept in KITS, in order.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {

    /** The kits given so far, oldest first. */
    public static final List<Object> KITS = Collections.synchronizedList(new ArrayList<Object>());

    public static void with(Context context, Object... kits) {
        Collections.addAll(KITS, kits);
    }
}
