/*
 * Builds a "tableviewcell": a full-width row, 44 units high unless a size attribute says
 * otherwise, holding a label that is vertically centred with a left margin.
 */
package co.midalor.xmlscene.view.impl;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;

import java.util.ArrayList;
import java.util.Collection;

public class PTableViewCellBuilder extends PRelativeLayoutWithTextViewBuilder {

	/**
	 * The default size joins the attribute set first, so a size attribute from the scene, added
	 * later, overrides it.
	 */
	public PTableViewCellBuilder() {
		super();
		IXMLSceneAttribute size = new PSizeAttribute();
		size.setupValue(XMLSceneGlobalConstants.TABLE_VIEW_CELL_DEFAULT_SIZE);
		Collection<IXMLSceneAttribute> initialAttrs = new ArrayList<IXMLSceneAttribute>();
		initialAttrs.add(size);
		addAttributes(initialAttrs);
	}

	@Override
	protected void setupDefaultTextViewSettings(TextView textView) {
		PCustomLayout.LayoutParams lp = new PCustomLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				XMLSceneGlobalConstants.TABLE_VIEW_CELL_DEFAULT_MARGIN, textView.getResources().getDisplayMetrics());
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		textView.setLayoutParams(lp);
	}

	@Override
	protected String getTextViewId() {
		return XMLSceneGlobalConstants.TABLE_VIEW_CELL_LABEL_ID;
	}
}
