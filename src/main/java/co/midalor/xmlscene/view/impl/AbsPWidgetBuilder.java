/*
 * Builds a widget whose view is the view of a single wrapped content node, not a view of its own.
 * The first child node builder becomes the content builder. Size, position and frame attributes
 * are routed to that content builder, and all other attributes stay with this builder.
 * createNewView builds the content once and caches the result, which insertChildViews then returns
 * as the only child result. Each attribute is applied twice: once with no view, then again with
 * the content view.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PFrameAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.attr.impl.PViewPositionAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.IXMLSceneWidgetBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class AbsPWidgetBuilder extends
		AbsPConcreteViewBuilder<View> implements IXMLSceneWidgetBuilder<View> {
	private XMLSceneViewBuilder contentViewBuilder;
	/**
	 * Content attributes that arrived before a content builder exists are held here until
	 * setupContentViewBuilderAttributes hands them over.
	 */
	private ArrayList<IXMLSceneAttribute> contentViewBuilderAttributes;
	private IXMLSceneConcreteViewBuilder concreteBuilder;
	private final HashMap<String, View.OnClickListener> onTapListeners = new HashMap<String, View.OnClickListener>();
	/**
	 * Cached content build result; later builds reuse it until resetPreviousBuildingResult clears
	 * it.
	 */
	private BuildingResult result;

	/**
	 * The content's concrete builder gets this widget as parent builder, so it reads the width and
	 * height copied in setParentBuilder.
	 */
	protected View createNewView(Context context) {
		if (contentViewBuilder == null) {
			return null;
		}
		if (concreteBuilder == null) {
			concreteBuilder = contentViewBuilder.createConcreteViewBuilder(
					context, this, getParentView());
		}
		if (result == null && concreteBuilder != null) {
			result = concreteBuilder.build(context);
		}
		return result.view;
	};

	@Override
	public IXMLSceneConcreteViewBuilder<View> addChildViewBuilders(
			Collection<XMLSceneViewBuilder> childViewBuilders) {
		// Only the first child node builder is kept, and it is never passed to the base list, so
		// the base build loop has no children to insert. Once the concrete builder exists, further
		// calls are ignored.
		if (concreteBuilder == null && childViewBuilders.size() > 0) {
			contentViewBuilder = childViewBuilders.iterator().next();
			// Either adding order works: pending content attributes are delivered here or in
			// addAttributes, whichever call completes the pair.
			setupContentViewBuilderAttributes();
		}
		return this;
	}

	@Override
	public IXMLSceneConcreteViewBuilder<View> addAttributes(
			Collection<IXMLSceneAttribute> attributes) {
		if (attributes != null) {
			if (contentViewBuilderAttributes == null) {
				contentViewBuilderAttributes = new ArrayList<IXMLSceneAttribute>();
			}
			// For example, a size attribute and a text color attribute: the size goes to the
			// content builder and only the color reaches the base set.
			ArrayList<IXMLSceneAttribute> myAttributes = new ArrayList<IXMLSceneAttribute>(
					attributes.size());
			for (IXMLSceneAttribute attribute : attributes) {
				if (isContentAttribute(attribute)) {
					contentViewBuilderAttributes.add(attribute);
				} else {
					myAttributes.add(attribute);
				}
			}
			setupContentViewBuilderAttributes();
			return super.addAttributes(myAttributes);
		}
		return this;
	}

	@Override
	protected void applyAttribute(IXMLSceneAttribute attr,
			BuildingResult<View> result) {
		if (result != null && result.builder != null) {
			// The first apply gets a result with a null view so the attribute can act on the
			// builder and children alone. The base call then applies it to the real view when
			// there is one.
			attr.apply(new BuildingResult(result.builder, null, result.children));
			super.applyAttribute(attr, result);
		}
	}

	private void setupContentViewBuilderAttributes() {
		if (contentViewBuilder != null && contentViewBuilderAttributes != null) {
			for (IXMLSceneAttribute attribute : contentViewBuilderAttributes) {
				contentViewBuilder.addAttribute(attribute);
			}
			// Cleared after handing over, so a later call cannot add the same attributes to the
			// content builder twice.
			contentViewBuilderAttributes = null;
		}
	}

	private static boolean isContentAttribute(IXMLSceneAttribute attr) {
		return attr instanceof PSizeAttribute
				|| attr instanceof PViewPositionAttribute
				|| attr instanceof PFrameAttribute;
	}

	@Override
	public View.OnClickListener getOnTapListenerByName(String listenerName) {
		return onTapListeners.get(listenerName);
	}

	@Override
	public View.OnClickListener addOnTapListener(String listenerName,
			View.OnClickListener listener) {
		// Returns the listener previously stored under that name, or null; a new one replaces it.
		return onTapListeners.put(listenerName, listener);
	}

	@Override
	public View.OnClickListener removeOnTapListener(String listenerName) {
		return onTapListeners.remove(listenerName);
	}

	@Override
	protected List<BuildingResult> insertChildViews(View parent,
			Collection<XMLSceneViewBuilder> childViews) {
		// build calls createNewView before this method, so result already holds the content build,
		// and it becomes the single child result; no view is inserted.
		return new ArrayList<BuildingResult>(1) {
			{
				add(result);
			}
		};
	}

	@Override
	public void setParentBuilder(IXMLSceneConcreteViewBuilder parentBuilder) {
		super.setParentBuilder(parentBuilder);
		// set width and height to match parents component
		if (parentBuilder != null) {
			// Copies the parent's size objects by reference when a parent is given; a null parent
			// keeps the current size.
			setWidth(parentBuilder.getWidth());
			setHeight(parentBuilder.getHeight());
		}
	}

	public BuildingResult getBuildingResultResult() {
		return result;
	}

	protected void resetPreviousBuildingResult() {
		result = null;
	}

}
