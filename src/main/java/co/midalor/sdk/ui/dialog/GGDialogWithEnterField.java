/*
 * Asks the user for one line of text in an AlertDialog with an EditText, configured from arguments
 * holding title, message, hint and input type. Only OK with non-empty text passes the text to the
 * callback's setNewValue; Cancel or an empty field does nothing. The fragment and dialog are both
 * non-cancelable, so back presses and outside touches do not close it.
 */
package co.midalor.sdk.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.EditText;

public class GGDialogWithEnterField extends DialogFragment {
	public interface InputDialogCallback {
		public void setNewValue(String value);
	}
	
	public static final String TAG = GGDialogWithEnterField.class.getSimpleName();
	private static final String TITLE_PARAM = "TITLE_PARAM";
	private static final String MESSAGE_PARAM = "MESSAGE_PARAM";
	private static final String HINT_PARAM = "HINT_PARAM";
	private static final String INPUT_TYPE_PARAM = "INPUT_TYPE_PARAM";
	private InputDialogCallback mCallback;
	private EditText mEditText;
	
	/**
	 * Resource ids are resolved to strings right away through ctx, so the arguments hold plain
	 * text.
	 */
	public static GGDialogWithEnterField getInstance(final Context ctx, int title, int message, int hint,
			int typeValidation) {
		return getInstance(
				ctx.getString(title),
				ctx.getString(message),
				ctx.getString(hint),
				typeValidation);
	}
	
	public static GGDialogWithEnterField getInstance(String title,
			String message, String hint, int typeValidation) {
		GGDialogWithEnterField dialog = new GGDialogWithEnterField();
		Bundle bundle = dialog.getArguments();
		// A new fragment has no arguments yet, so a fresh Bundle is created here.
		bundle = (bundle == null) ? new Bundle() : bundle;
		bundle.putString(TITLE_PARAM, title);
		bundle.putString(MESSAGE_PARAM, message);
		bundle.putString(HINT_PARAM, hint);
		// The value is passed unchanged to EditText.setInputType, so it takes InputType flag
		// values.
		bundle.putInt(INPUT_TYPE_PARAM, typeValidation);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		mEditText = new EditText(getActivity());
		mEditText.setInputType(bundle.getInt(INPUT_TYPE_PARAM));
		mEditText.setHint(bundle.getString(HINT_PARAM));
		
		// Disabling cancel on the fragment blocks back-key dismissal; the builder's setCancelable
		// covers the dialog itself.
		setCancelable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false).
		setTitle(bundle.getString(TITLE_PARAM)).
		setMessage(bundle.getString(MESSAGE_PARAM)).
		setNegativeButton(android.R.string.cancel, mOnClikListener).
		setPositiveButton(android.R.string.ok, mOnClikListener).
		setView(mEditText);
		return builder.show();
	}

	private DialogInterface.OnClickListener mOnClikListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if(mCallback != null) {
					// mEditText is assigned in onCreateDialog, which runs before any button can be
					// clicked.
					String text = mEditText.getText().toString();
					if(!TextUtils.isEmpty(text)) {
						mCallback.setNewValue(text);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	public void setCallback(InputDialogCallback listener) {
		mCallback = listener;
	}
}
