/*
 * Shows a two-button alert whose title, message and button labels travel in the fragment arguments
 * rather than in fields. Clicks go to the hosting activity when it implements Listener: the
 * negative button calls onNegativeButtonClick and the positive button calls onPositiveButtonClick.
 * show adds the dialog only when the manager holds no fragment under this class's tag, and touches
 * outside the dialog do not close it.
 */
package co.midalor.sdk.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class AlertTwoButtonDialogFragment extends DialogFragment {
    private static final String TAG = AlertTwoButtonDialogFragment.class.getSimpleName();
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_LEFT_BTN = "leftBtn";
    private static final String ARG_RIGHT_BTN = "rightBtn";
    
    /**
     * nButton labels the negative (left) button and pButton the positive (right) one; the keys
     * match how onCreateDialog reads them back.
     */
    public static AlertTwoButtonDialogFragment newAlertDialog(String title, String message, String nButton, String pButton) {
    	AlertTwoButtonDialogFragment fragment = new AlertTwoButtonDialogFragment();
    	Bundle args = new Bundle();
    	args.putString(ARG_TITLE, title);
    	args.putString(ARG_MESSAGE, message);
    	args.putString(ARG_LEFT_BTN, nButton);
    	args.putString(ARG_RIGHT_BTN, pButton);
    	fragment.setArguments(args);
    	
    	return fragment;
    }
    
    public interface Listener {
    	
    	public void onNegativeButtonClick();
    	
    	public void onPositiveButtonClick();
    }

    /**
     * Assigned only in onAttach; it stays null when the activity does not implement Listener, and
     * clicks then do nothing beyond closing the dialog.
     */
    private Listener listener;

    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        	if(listener != null){
	            switch (which) {
	                case DialogInterface.BUTTON_NEGATIVE:
	                	listener.onNegativeButtonClick();
	                    break;
	                case DialogInterface.BUTTON_POSITIVE:
	                	listener.onPositiveButtonClick();
	                    break;
	            }
        	}
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getActivity();

        AlertDialog.Builder builder;
        // The themed Builder constructor is used only from Honeycomb up; older platforms fall back
        // to the default theme.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }else {
            builder = new AlertDialog.Builder(context);
        }
        Bundle args = getArguments();
        builder.setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setNegativeButton(args.getString(ARG_LEFT_BTN), mOnClickListener)
                .setPositiveButton(args.getString(ARG_RIGHT_BTN), mOnClickListener);

        final AlertDialog alertDialog = builder.create();
        
        // Only outside touches are prevented from cancelling; the back key is not affected by this
        // call.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    @Override
    public AlertDialog getDialog() {
        // The cast holds because onCreateDialog always returns an AlertDialog.
        return (AlertDialog) super.getDialog();
    }

    public void show(FragmentManager manager) {
        // Every instance uses the same tag, so a second show call does nothing while a fragment
        // under that tag is already in the manager.
        if (manager.findFragmentByTag(TAG) == null) {
            super.show(manager, TAG);
        }
    }
}
