/*
 * Base for the builders that turn one scene node into an Android view. Callers first add
 * attributes and child node builders, then call build. Build runs a fixed order: a start hook,
 * then a pre-build pass over the sorted attributes, then view creation by the subclass. Each child
 * is built recursively and inserted next, then a finish hook runs, the padding and background are
 * reset, and finally every attribute is applied to the result. Width, height, parent builder,
 * parent view and tap-listener provider are stored here for attributes and child builders to read.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.XMLSceneLog;
import co.midalor.xmlscene.attr.AttributeComparator;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class AbsPConcreteViewBuilder<V extends View> implements
		IXMLSceneConcreteViewBuilder<V> {

	/**
	 * A set keeps insertion order and drops attributes equal to ones already held. Its overridden
	 * add raises attributesListChanged, which tells getSortedAttributes to re-sort.
	 */
	private Collection<IXMLSceneAttribute> attributes;
	private ArrayList<IXMLSceneAttribute> sortedAttributes;
	private boolean attributesListChanged = false;
	/**
	 * Width and height both default to WRAP_CONTENT until something calls setWidth or setHeight.
	 */
	private PSizeDimension width = new PSizeDimension(PDimension.DimensionType.WIDTH,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private PSizeDimension height = new PSizeDimension(PDimension.DimensionType.HEIGHT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private Collection<XMLSceneViewBuilder> childViewBuilders;
	private IXMLSceneConcreteViewBuilder parentBuilder;
	private View parentView;
	private IOnTapListenerProvider onTapListenerProvider;
	/**
	 * Attributes are sorted in the reverse of AttributeComparator's order, and that sort decides
	 * both pre-build and apply order.
	 */
	private Comparator<IXMLSceneAttribute> attributeComparator = Collections
			.reverseOrder(new AttributeComparator());

	protected AbsPConcreteViewBuilder() {
		// The flag is raised before super.add, so adding a duplicate still forces a re-sort even
		// though the set does not change.
		attributes = Collections
				.synchronizedSet(new LinkedHashSet<IXMLSceneAttribute>() {
					@Override
					public boolean add(IXMLSceneAttribute object) {
						attributesListChanged = true;
						return super.add(object);
					}

				});
		childViewBuilders = Collections
				.synchronizedList(new ArrayList<XMLSceneViewBuilder>());
	}

	@Override
	public IXMLSceneConcreteViewBuilder<V> addAttributes(
			Collection<IXMLSceneAttribute> attributes) {
		this.attributes.addAll(attributes);
		return this;
	}

	/**
	 * Skips null attributes, and any result that lacks a view, so a failed createNewView does not
	 * reach attr.apply.
	 */
	protected void applyAttribute(IXMLSceneAttribute attr,
			BuildingResult<V> result) {
		if(attr != null && result != null && result.view != null) {
			attr.apply(result);
		}
	}

	@Override
	public IXMLSceneConcreteViewBuilder<V> addChildViewBuilders(
			Collection<XMLSceneViewBuilder> childViewBuilders) {
		this.childViewBuilders.addAll(childViewBuilders);
		return this;
	}

	@Override
	public final BuildingResult<V> build(Context context) {
		onStartBuild(context);
		for (IXMLSceneAttribute attr : getSortedAttributes()) {
			attr.onPreBuildView(context, parentBuilder, this);
		}
		V view = createNewView(context);
		// Children are fully built and inserted before this builder's own attributes are applied,
		// so each child's attributes have already run on it by then.
		List<BuildingResult> childResults = insertChildViews(view,
				childViewBuilders);
		onFinishedBuild(view);
		if (view == null) {
			XMLSceneLog.e(this.getClass().getName(), "null view created for "
					+ this.getClass().getName());
		}
        // Padding and background are cleared before applyAttributes, so padding or background
        // attributes always win over these resets.
        view.setPadding(0, 0, 0, 0);
        view.setBackgroundColor(Color.TRANSPARENT);
		BuildingResult<V> result = new BuildingResult<V>(this, view,
				childResults);
		// Attributes are applied last, after the result holds the view and the child results.
		applyAttributes(result);
		return result;
	}

	protected void onFinishedBuild(V view) {
	}

	protected void onStartBuild(Context context) {
	}

	protected abstract V createNewView(Context context);

	protected List<BuildingResult> insertChildViews(View parent,
			Collection<XMLSceneViewBuilder> childViews) {
		return insertChildViews(parent, childViews, true);
	}

	/**
	 * Each child node builder makes a concrete builder with this builder as parent. When that is
	 * null the child is skipped, so the returned list can be shorter than childViews. The list
	 * keeps child order, and when insertChildViewsIntoParent is false the views are built but not
	 * attached.
	 */
	protected List<BuildingResult> insertChildViews(View parentView,
			Collection<XMLSceneViewBuilder> childViews,
			boolean insertChildViewsIntoParent) {
		Context context = parentView.getContext();
		ArrayList<BuildingResult> childResults = new ArrayList<BuildingResult>(
				childViews.size());
		for (XMLSceneViewBuilder childBuilder : childViews) {
			IXMLSceneConcreteViewBuilder childConcreteBuilder = childBuilder
					.createConcreteViewBuilder(context, this, parentView);
			if (childConcreteBuilder != null) {
				BuildingResult childResult = childConcreteBuilder
						.build(context);
				if (insertChildViewsIntoParent) {
					insertView(parentView, childResult.view);
				}
				childResults.add(childResult);
			}
		}
		return childResults;
	}

	/**
	 * Only a ViewGroup parent can hold children. For any other parent, or a null view, nothing is
	 * added, though the child's result still appears in the returned list.
	 */
	protected void insertView(View parentView, View insertingView) {
		if (insertingView != null && parentView != null
				&& parentView instanceof ViewGroup) {
			((ViewGroup) parentView).addView(insertingView);
		}
	}

	@Override
	public void applyAttributes(BuildingResult<V> buildingResult) {
		if (attributes != null && buildingResult != null) {
			for (IXMLSceneAttribute attr : getSortedAttributes()) {
				applyAttribute(attr, buildingResult);
			}
		}
	}

	private ArrayList<IXMLSceneAttribute> getSortedAttributes() {
		// The cached sorted copy is rebuilt only when an add has happened since the last sort. The
		// set's addAll goes through add, so bulk additions raise the flag too.
		if (sortedAttributes == null || attributesListChanged) {
			attributesListChanged = false;
			sortedAttributes = new ArrayList<IXMLSceneAttribute>(attributes);
			Collections.sort(sortedAttributes, attributeComparator);
		}
		return sortedAttributes;
	}

	public PSizeDimension getWidth() {
		return width;
	}

	public void setWidth(PSizeDimension width) {
		this.width = width;
	}

	public PSizeDimension getHeight() {
		return height;
	}

	public void setHeight(PSizeDimension height) {
		this.height = height;
	}

	public IXMLSceneConcreteViewBuilder getParentBuilder() {
		return parentBuilder;
	}

	public void setParentBuilder(IXMLSceneConcreteViewBuilder parentBuilder) {
		this.parentBuilder = parentBuilder;
	}

	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	public View getParentView() {
		return parentView;
	}

	public void setOnTapListenerProvider(
			IOnTapListenerProvider onTapListenerProvider) {
		this.onTapListenerProvider = onTapListenerProvider;
	}

	public IOnTapListenerProvider getOnTapListenerProvider() {
		return onTapListenerProvider;
	}

	public Collection<IXMLSceneAttribute> getAttributes() {
		// Returns a new list on each call, so callers can change it without touching this
		// builder's set.
		return new ArrayList<IXMLSceneAttribute>(attributes);
	}

	public Collection<XMLSceneViewBuilder> getChildViewBuilders() {
		return new ArrayList<XMLSceneViewBuilder>(childViewBuilders);
	}
}
