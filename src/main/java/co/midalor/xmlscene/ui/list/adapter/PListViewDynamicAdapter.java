/*
 * Maps view-type keys to the builders that create list rows. Each distinct pair of view name and
 * first PIdAttribute value is registered once, in order, and its index in that order is the
 * view-type number. Counts, ids, enabled state and each row's type come from an optional
 * IListItemsInfoProvider. getItem turns a row's type number back into the builder registered at
 * that index.
 */
package co.midalor.xmlscene.ui.list.adapter;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Dynamic list adapter which supports adding cell types on the fly
 */
public class PListViewDynamicAdapter extends PBaseListAdapter {

	// Non-public objects
	private HashMap<ViewType, XMLSceneViewBuilder> viewTypesMap = new HashMap<>();
	/**
	 * Registration order of the keys in viewTypesMap. An index into this list is the view-type
	 * number the adapter reports.
	 */
	private ArrayList<ViewType> viewTypes = new ArrayList<>();
	private IListItemsInfoProvider itemsInfoProvider;

	@Override
	public int getCount() {
		return itemsInfoProvider != null ? itemsInfoProvider.getItemsCount() : 0;
	}

	/**
	 * Linear scan that matches only concreteType and ignores viewName. It returns 0 both for the
	 * first type and when nothing matches, including for a null argument.
	 */
	public int getItemViewType(String viewType) {
		int pos = 0;
		for(ViewType t : viewTypes) {
			if (t.concreteType != null && t.concreteType.equals(viewType)) {
				return pos;
			}
			pos++;
		}
		return 0;
	}

	@Override
	public XMLSceneViewBuilder getItem(int position) {
		// Calls the int overload of getItemViewType, so the builder depends on the row's type, not
		// on its data. With no provider the type is 0, which requires at least one registered
		// type.
		return viewTypesMap.get(viewTypes.get(getItemViewType(position)));
	}

	@Override
	public long getItemId(int position) {
		return itemsInfoProvider != null ? itemsInfoProvider.getItemId(position) : position;
	}

	@Override
	public int getItemViewType(int position) {
		return itemsInfoProvider != null ? itemsInfoProvider.getItemViewType(position)
				: super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return viewTypes.size();
	}

	@Override
	public boolean isEnabled(int position) {
		return itemsInfoProvider != null ? itemsInfoProvider.isEnabled(position) : super.isEnabled(position);
	}

	@Override
	public boolean hasStableIds() {
		return itemsInfoProvider != null ? itemsInfoProvider.hasStableIds() : super.hasStableIds();
	}

	@Override
	public void setChildViewBuilders(Collection<XMLSceneViewBuilder> childViewBuilders) {
		if(childViewBuilders != null) {
			for(XMLSceneViewBuilder builder : childViewBuilders) {
				addViewType(builder);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * The first builder registered for a key is kept. A later builder with the same name and id is
	 * dropped. Returns the index of the builder's type.
	 */
	protected int addViewType(XMLSceneViewBuilder builder) {
		// The first PIdAttribute found supplies the concrete type. Without one, the key is the
		// view name alone.
		PIdAttribute type = getTypeAttribute(builder);
		ViewType viewType;
		if(type == null) {
			viewType = new ViewType(builder.getViewName());
		} else {
			viewType = new ViewType(builder.getViewName(), type.getValue());
		}
		if(!viewTypesMap.containsKey(viewType)) {
			viewTypesMap.put(viewType, builder);
			viewTypes.add(viewType);
		}
		// indexOf scans linearly and compares by equals, so a dropped duplicate reports the index
		// of the builder kept in its place.
		return viewTypes.indexOf(viewType);
	}

	public void setItemsInfoProvider(IListItemsInfoProvider itemsInfoProvider) {
		this.itemsInfoProvider = itemsInfoProvider;
	}

	private static PIdAttribute getTypeAttribute(XMLSceneViewBuilder builder) {
		PIdAttribute attr = null;
		for(IXMLSceneAttribute attribute : builder.getAttributes()) {
			if(attribute instanceof PIdAttribute) {
				attr = (PIdAttribute)attribute;
				break;
			}
		}
		return attr;
	}

	public interface IListItemsInfoProvider {

		int getItemsCount();

		long getItemId(int position);

		int getItemViewType(int position);

		boolean hasStableIds();

		boolean isEnabled(int position);
	}

	// View type key: the view name plus an optional concrete type
	public static final class ViewType {

		public final String viewName;
		public final String concreteType;

		public ViewType(String viewName) {
			this(viewName, null);
		}

		public ViewType(String viewName, String concreteType) {
			this.viewName = viewName;
			this.concreteType = concreteType;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ViewType)) return false;

			ViewType viewType = (ViewType)o;

			// Null-safe comparison: two keys are equal when each field is equal or both are null.
			if (concreteType != null ? !concreteType.equals(viewType.concreteType) : viewType.concreteType != null)
				return false;
			if (viewName != null ? !viewName.equals(viewType.viewName) : viewType.viewName != null) return false;

			return true;
		}

		@Override
		public int hashCode() {
			// Combines both fields with 31 as the multiplier and treats null as 0, which is
			// consistent with equals.
			int result = viewName != null ? viewName.hashCode() : 0;
			result = 31 * result + (concreteType != null ? concreteType.hashCode() : 0);
			return result;
		}
	}
}
