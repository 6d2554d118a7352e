/*
 * Shows a title and a message with a single OK button, and OK calls the dismiss listener's
 * onDissmiss if one is set. Text given to a constructor is kept in fields and written to saved
 * state. onCreateDialog reads it back when the fragment is re-created.
 */
package co.midalor.sdk.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MessageDialog extends DialogFragment {
    private static final String KEY_ERROR_MESSAGE_DIALOG = "KEY_ERROR_MESSAGE_DIALOG";
    private static final String KEY_ERROR_TITLE_DIALOG = "KEY_ERROR_TITLE_DIALOG";
    private String mMessage;
    private String mTitle;
    private OnMessageDialogDissmissListener mDismissListener;
    
    /**
     * The framework needs this constructor to re-create the fragment; text then comes only from
     * saved state.
     */
    public MessageDialog(){}
    
    public MessageDialog(final Context context, final int title,final int message) {
       this(context.getString(title), context.getString(message));
    }
    
    public MessageDialog(String title, String message) {
        super();
        mMessage = message;
        mTitle = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state overrides the fields, so a re-created instance shows the text it had before.
        if(savedInstanceState != null){
          mMessage =  savedInstanceState.getString(KEY_ERROR_MESSAGE_DIALOG);
          mTitle = savedInstanceState.getString(KEY_ERROR_TITLE_DIALOG);
        }
        Dialog result = new AlertDialog.Builder(getActivity())
                .setMessage(mMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mDismissListener != null){
                            mDismissListener.onDissmiss();
                        }
                    }
                })
                .setTitle(mTitle)
                .create();
        // Outside touches do not cancel; the back key is not affected by this call.
        result.setCanceledOnTouchOutside(false);
        return result;
    }
    
    @Override
    public void onSaveInstanceState(Bundle boundle) {
        super.onSaveInstanceState(boundle);
        boundle.putString(KEY_ERROR_MESSAGE_DIALOG, mMessage);
        boundle.putString(KEY_ERROR_TITLE_DIALOG, mTitle);
    }
    
    /**
     * The listener is not written to saved state, so after re-creation it must be set again.
     */
    public void setDismissListener(OnMessageDialogDissmissListener listener) {
		mDismissListener = listener;
	}
    
   public interface OnMessageDialogDissmissListener{
        void onDissmiss();
    }
}
