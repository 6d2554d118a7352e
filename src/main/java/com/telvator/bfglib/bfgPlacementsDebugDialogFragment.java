/*
 * Shows a two-button alert asking what to do for a named placement. newInstance stores the name in
 * the fragment's arguments Bundle, onCreate reads it back into _placementName, and onCreateDialog
 * puts it in the message. Both buttons only log, through handlePositiveButton and
 * handleNegativeButton, which subclasses can override.
 */
package com.telvator.bfglib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.telvator.bfglib.bfgutils.bfgLog;

public class bfgPlacementsDebugDialogFragment extends DialogFragment {

    public static final String TAG = "bfgPlacementsDebug";
	protected static final String FRAGMENT_BUNDLE_KEY_PLACEMENT_NAME = "FRAGMENT_BUNDLE_KEY_PLACEMENT_NAME";
	protected String _placementName;

	/**
	 * Passing the name through setArguments keeps it when the system re-creates the fragment,
	 * since arguments are restored with it.
	 */
	public static bfgPlacementsDebugDialogFragment newInstance(String placementName) {
		Bundle create_args = new Bundle();	
		create_args.putString(FRAGMENT_BUNDLE_KEY_PLACEMENT_NAME, placementName);
		
		bfgPlacementsDebugDialogFragment new_instance = new bfgPlacementsDebugDialogFragment();
		new_instance.setArguments(create_args);
		
		return new_instance;
	}
	
	protected void handlePositiveButton () {
		bfgLog.i(TAG, "Positive button tapped.");
		
		return;
	}
	
	protected void handleNegativeButton () {
		bfgLog.i(TAG, "Negative button tapped.");
		
		return;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is null if the fragment was built without newInstance, and this line then
		// throws.
		_placementName = getArguments().getString(FRAGMENT_BUNDLE_KEY_PLACEMENT_NAME);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(getActivity());
		alert_builder.setMessage("Choose action for placement " + _placementName);
		alert_builder.setPositiveButton("In App Purchase",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handlePositiveButton();
					}
				}
		);
		alert_builder.setNegativeButton("Dismiss",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handleNegativeButton();
					}
				}
		);
		
		return alert_builder.create();
	}
}
