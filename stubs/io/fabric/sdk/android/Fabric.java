/*
 * Stand-in for Fabric's kit start-up (io.fabric.sdk.android.Fabric), which no package registry
 * serves. It starts no kit.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
