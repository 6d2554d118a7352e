/*
 * Builds a TextView and seeds it with four default attributes. These cover font, text color, text
 * alignment and line count; later attributes join the same set and are sorted with them before
 * they are applied.
 */
package co.midalor.xmlscene.view.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PFontAttribute;
import co.midalor.xmlscene.attr.impl.PNumberOfLinesAttribute;
import co.midalor.xmlscene.attr.impl.PTextAligmentAttribute;
import co.midalor.xmlscene.attr.impl.PTextColorAttribute;
import co.midalor.xmlscene.util.XMLSceneUtils;

import java.util.ArrayList;
import java.util.Collection;

@SuppressLint("NewApi")
public class PLabelViewBuilder extends AbsPConcreteViewBuilder<TextView> {
	/**
	 * Runs after the base constructor has created the attribute set. The defaults enter through
	 * addAttributes, like any other attribute.
	 */
	public PLabelViewBuilder() {
		super();
		Collection<IXMLSceneAttribute> initialAttrs = new ArrayList<IXMLSceneAttribute>(
				3);
		initialAttrs.add(createFontAttribute());
		initialAttrs.add(createTextColorAttribute());
		initialAttrs.add(createTextAlignmentAttribute());
		initialAttrs.add(createNumberOfLinesAttribute());
		addAttributes(initialAttrs);
	}

	private IXMLSceneAttribute createTextAlignmentAttribute() {
		IXMLSceneAttribute out = new PTextAligmentAttribute();
		// Called from the constructor, so a subclass override runs before the subclass's own
		// fields are initialized and must not depend on them.
		out.setupValue(getDefaultAlignmentStrName());
		return out;
	}

	protected String getDefaultAlignmentStrName() {
		return PTextAligmentAttribute.Alignment.Left.alignmentStrName;
	}

	private IXMLSceneAttribute createNumberOfLinesAttribute() {
		IXMLSceneAttribute out = new PNumberOfLinesAttribute();
		out.setupValue(getDefaultNumberOfLinesValue());
		return out;
	}

	/**
	 * The default line count is "1"; subclasses can override this hook to change it.
	 */
	protected String getDefaultNumberOfLinesValue() {
		return "1";
	}

	private IXMLSceneAttribute createTextColorAttribute() {
		IXMLSceneAttribute out = new PTextColorAttribute();
		out.setupValue(getDefaultTextColor());
		return out;
	}

	protected String getDefaultTextColor() {
		return "white";
	}

	private IXMLSceneAttribute createFontAttribute() {
		IXMLSceneAttribute out = new PFontAttribute();
		// The font value is fixed here and cannot be changed by a hook, unlike the other three
		// defaults.
		out.setupValue("system 14.0");
		return out;
	}

	@Override
	protected TextView createNewView(Context context) {
		TextView out = new TextView(context);
        // Font padding is turned off only when the global text view mode is NOPADDING.
        if(XMLSceneUtils.textViewMode == XMLSceneUtils.TextViewMode.NOPADDING) {		
			out.setIncludeFontPadding(false);
		}
		return out;
	}

}
