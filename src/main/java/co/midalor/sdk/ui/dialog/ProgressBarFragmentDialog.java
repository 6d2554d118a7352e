/*
 * Builds a progress dialog whose title and message come from the fragment's arguments, given
 * either as string resource ids or as plain strings. Each static factory stores its pair in a
 * Bundle. onCreateDialog later reads that Bundle and passes it to the two init helpers, which
 * prefer the id keys and fall back to the string keys. Keeping the text in the arguments rather
 * than in fields means it is still there when the framework recreates the fragment.
 */
package co.midalor.sdk.ui.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A non-cancelable dialog fragment showing an indeterminate progress bar.
 */
public class ProgressBarFragmentDialog extends DialogFragment {

  /**
   * The factories never set the id keys and the string keys together, so the presence of an id key
   * alone decides which form is read.
   */
  private static final String KEY_TITLE_STRING = "KEY_TITLE_STRING";
  private static final String KEY_MESSAGE_STRING = "KEY_MESSAGE_STRING";
  private static final String KEY_TITLE_ID = "KEY_TITLE_ID";
  private static final String KEY_MESSAGE_ID = "KEY_MESSAGE_ID";

  public static ProgressBarFragmentDialog getInstance(int titleId, int messageId) {
    Bundle bundle = new Bundle();
    bundle.putInt(KEY_TITLE_ID, titleId);
    bundle.putInt(KEY_MESSAGE_ID, messageId);
    ProgressBarFragmentDialog dialog = new ProgressBarFragmentDialog();
    dialog.setArguments(bundle);
    return dialog;
  }

  public static ProgressBarFragmentDialog getInstance(String title, String message) {
    Bundle bundle = new Bundle();
    bundle.putString(KEY_TITLE_STRING, title);
    bundle.putString(KEY_MESSAGE_STRING, message);
    ProgressBarFragmentDialog dialog = new ProgressBarFragmentDialog();
    dialog.setArguments(bundle);
    return dialog;
  }

  /**
   * If neither message key is present, getString returns null and the dialog's message is set to
   * null.
   */
  private void initMessageText(Bundle arg, ProgressDialog d) {
    if (arg.containsKey(KEY_MESSAGE_ID)) {
      // The id is resolved through the dialog's context with getText, which returns a
      // CharSequence, so any styling in the resource is kept.
      d.setMessage(d.getContext().getText(arg.getInt(KEY_MESSAGE_ID)));
    } else {
      d.setMessage(arg.getString(KEY_MESSAGE_STRING));
    }
  }

  private void initTitleText(Bundle arg, Dialog d) {
    if (arg.containsKey(KEY_TITLE_ID)) {
      // The int overload of setTitle treats the value as a string resource id.
      d.setTitle(arg.getInt(KEY_TITLE_ID));
    } else {
      d.setTitle(arg.getString(KEY_TITLE_STRING));
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle arg = getArguments();
    Context context = getActivity();
    ProgressDialog d;
    // The two-argument constructor and the dark Holo theme constant exist only from Honeycomb on,
    // so older devices get the default theme.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      d = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
    } else {
      d = new ProgressDialog(context);
    }

    // With no arguments, as when the plain constructor is used, the dialog shows neither a title
    // nor a message.
    if (arg != null) {
      initTitleText(arg, d);
      initMessageText(arg, d);
    }

    d.setIndeterminate(true);
    d.setCanceledOnTouchOutside(false);
    // Back-key dismissal is off as well as touch-outside, so only code can close the dialog.
    setCancelable(false);
    return d;
  }

}
