/*
 * Relative-layout builder that seeds each navigation item with a default size attribute. That
 * attribute's value comes from a global constant.
 */
package co.midalor.xmlscene.view.impl;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;

import java.util.ArrayList;
import java.util.Collection;

public class PNavigationItemViewBuilder extends PRelativeLayoutBuilder{
	
	/**
	 * The size attribute goes through addAttributes, so it joins the sorted set with any
	 * attributes added later.
	 */
	public PNavigationItemViewBuilder() {
		super();
		Collection<IXMLSceneAttribute> initialAttrs = new ArrayList<IXMLSceneAttribute>();
		initialAttrs.add(getSizeAttribute());
		addAttributes(initialAttrs);
	}
	
	/**
	 * Public and called from the constructor; every call returns a new attribute set up from the
	 * global navigation item size constant.
	 */
	public IXMLSceneAttribute getSizeAttribute(){
		IXMLSceneAttribute out = new PSizeAttribute();
		out.setupValue(XMLSceneGlobalConstants.NAVIGATION_ITEM_PEGASUS_SIZE);
		return out;
	}
}
