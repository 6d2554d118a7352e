/*
 * Builds a label whose text is parsed as HTML every time it is set. Links in the parsed text can
 * be tapped, and other defaults are inherited from the label builder.
 */
package co.midalor.xmlscene.view.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import co.midalor.xmlscene.util.XMLSceneUtils;

public class PHtmlLabelBuilder extends PLabelViewBuilder {

	@SuppressLint("NewApi")
	@Override
	protected TextView createNewView(Context context) {
		TextView out = new TextView(context) {
			@Override
			public void setText(CharSequence text, BufferType type) {
				CharSequence parsedText = text;
				if (!TextUtils.isEmpty(text)) {
					parsedText = Html.fromHtml(text.toString());
					setMovementMethod(LinkMovementMethod.getInstance());

				}
				super.setText(parsedText, type);
			}
		};
		// Input type is plain text with suggestions turned off.
		out.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Repeats the label builder's padding rule here, because this method does not call
		// super.createNewView.
		if(XMLSceneUtils.textViewMode == XMLSceneUtils.TextViewMode.NOPADDING) {
			out.setIncludeFontPadding(false);	
		}
		return out;
	}

}
