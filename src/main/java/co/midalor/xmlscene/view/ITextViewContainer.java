/*
 * Exposes the TextView held by an implementing object.
 */
package co.midalor.xmlscene.view;

import android.widget.TextView;

public interface ITextViewContainer {

    TextView getTextView();
}
