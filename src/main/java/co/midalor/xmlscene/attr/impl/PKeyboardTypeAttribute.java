package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Implementation of keyboardType pegasus xml attribute
 * It sets correct inputType for {@link android.widget.TextView}, if the surrounding has correct type
 * <p/>
 * The possible values are:
 * <p/>
 * * ascii
 * * number-pad
 * * phone-pad
 * * name-phone-pad
 * * email-address
 * * decimal-pad
 * * url
 */
public class PKeyboardTypeAttribute implements IXMLSceneAttribute {
	private Integer	inputType;

	@Override
	public void setupValue(String strValue) {
		if (!TextUtils.isEmpty(strValue)) {
			for (Type type : Type.values()) {
				if (type.typeName.equalsIgnoreCase(strValue)) {
					// Matching ignores case, so "URL" and "Url" select the same type; the first
					// match wins.
					inputType = type.getInputType();
					return;
				}
			}
		}
		// Any empty or unknown value clears a type set by an earlier call, so apply leaves the
		// view unchanged.
		inputType = null;
	}

	@Override
	public void apply(BuildingResult container) {
		if (inputType != null && container != null && container.view instanceof TextView) {
			TextView view = (TextView) container.view;
			// The input class is replaced and the flags are ORed into the view's current input
			// type, so bits set earlier (for example a multi-line flag) survive.
			view.setInputType((view.getInputType() & ~InputType.TYPE_MASK_CLASS) | inputType);
		}
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {}

	private enum Type {
		Url("url") {
			protected int getInputType() {
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			}
		},
		Number("number-pad") {
			protected int getInputType() {
				return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			}
		},
		Phone("phone-pad") {
			protected int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		},
		/**
		 * Same input type as phone-pad; no separate keyboard is chosen for names.
		 */
		NamePhonePad("name-phone-pad") {
			protected int getInputType() {
				return Type.Phone.getInputType();
			}
		},
		Email("email-address") {
			protected int getInputType() {
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

			}
		},
		Decimal("decimal-pad") {
			protected int getInputType() {
				return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;

			}
		},
		Ascii("ascii") {
			protected int getInputType() {
				return InputType.TYPE_CLASS_TEXT;
			}
		}, ;

		private final	String	typeName;

		Type(String name) {
			this.typeName = name;
		}

		/**
		 * Each constant returns its android.text.InputType class plus any variation or flag bits.
		 */
		protected abstract int getInputType();
	}
}
