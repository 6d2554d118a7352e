/*
 * Single callback through which activity results are passed on.
 */
package co.midalor.sdk.ui;

import android.content.Intent;

/**
 * Interface used by MidaLor to route onActivityResult to the correct plugin. Used internally (not for public
 * consumption).
 */
public interface ProxyResultListener {

	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
