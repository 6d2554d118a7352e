/*
 * Checks and requests Android runtime permissions through static methods, or hands every call to a
 * pluggable PermissionHandler when one is set. Without a handler, a request may first show a
 * rationale dialog, then launches RaveUniversalActivity as a proxy. A request code is carried in
 * the Intent, and onRequestPermissionsResult uses that code to find the matching callback in a
 * static map.
 */
package co.midalor.sdk.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveUniversalActivity;

import java.util.HashMap;

public class RavePermissionManager {
	/**
	 * Next request code to hand out; it wraps around so codes stay within 0..MAX_REQ_CODE.
	 */
	private static int reqCode = 0;
	private static final int MAX_REQ_CODE = 255;
	/**
	 * Pending callbacks keyed by request code. The map is static, so it is shared across all
	 * activities, and each entry is removed when its result is delivered.
	 */
	private static HashMap<Integer, PermissionRequestCallback> callbackMap = new HashMap<Integer, PermissionRequestCallback>();

	public interface PermissionRequestCallback {
		void onRequestCompleted(String[] permissions, int[] grantResults);
	}

	public interface PermissionHandler {
		boolean shouldShowRequestPermissionRationale(Activity activity, String permission);
		boolean checkPermission(Context context, String permission);
		void requestPermission(Activity activity, String permission, String rationaleText, PermissionRequestCallback callback);
		void requestPermission(Activity activity, String permission, PermissionRequestCallback callback);
	}

	/**
	 * When set, each static method below delegates to it, bypassing the dialog, the proxy activity
	 * and the callback map.
	 */
	public static PermissionHandler permissionHandler;

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return permissionHandler != null ? permissionHandler.shouldShowRequestPermissionRationale(activity, permission)
			: ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}

	public static boolean checkPermission(Context context, String permission) {
		return permissionHandler != null ? permissionHandler.checkPermission(context, permission)
			: ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermission(final Activity activity, final String permission, String rationaleTextCode, final PermissionRequestCallback callback) {
		if (permissionHandler != null) {
			permissionHandler.requestPermission(activity, permission, rationaleTextCode, callback);
		} else if (rationaleTextCode != null && shouldShowRequestPermissionRationale(activity, permission)) {
			CharSequence rationaleText = RaveAssetsContext.getInstance().getString(activity, rationaleTextCode);
			CharSequence okText = RaveAssetsContext.getInstance().getString(activity, "Ok");
			CharSequence cancelText = RaveAssetsContext.getInstance().getString(activity, "Cancel");

			new AlertDialog.Builder(activity)
				.setMessage(rationaleText)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						requestPermission(activity, permission, callback);
					}
				})
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						if (callback != null) {
							// Declining the rationale reports -1, the value of
							// PackageManager.PERMISSION_DENIED, without asking the system.
							callback.onRequestCompleted(new String[]{permission}, new int[]{-1});
						}
					}
				})
				.create()
				.show();
		} else {
			requestPermission(activity, permission, callback);
		}
	}

	public static void requestPermission(final Activity activity, final String permission, final PermissionRequestCallback callback) {
		if (permissionHandler != null) {
			permissionHandler.requestPermission(activity, permission, callback);
		} else {
			// For example, when reqCode is 256, rc becomes 256, which exceeds 255, so rc resets to
			// 0 and the next call gets 1. An old callback still pending under a reused code would
			// be replaced.
			int rc = reqCode++;
			if (rc > MAX_REQ_CODE) {
				rc = 0;
				reqCode = 1;
			}
			callbackMap.put(Integer.valueOf(rc), callback);
			Intent i = new Intent(activity, RaveUniversalActivity.class);
			// These extras tell RaveUniversalActivity to act as a proxy and carry the permission
			// and the request code for matching the result.
			i.putExtra("co.midalor.sdk.RaveUniversalActivity.IsProxy", true);
			i.putExtra("co.midalor.sdk.RaveUniversalActivity.ProxiedPermissionRequest", permission);
			i.putExtra("co.midalor.sdk.RaveUniversalActivity.RequestCode", rc);
			activity.startActivity(i);
		}
	}

	public static void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Removing the entry means each callback runs at most once; results with unknown codes are
		// ignored.
		PermissionRequestCallback c = callbackMap.remove(Integer.valueOf(requestCode));
		if (c != null) {
			c.onRequestCompleted(permissions, grantResults);
		}
	}
}
