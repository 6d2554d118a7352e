package co.midalor.xmlscene.ui.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.AViewBuilder;
import co.midalor.xmlscene.view.impl.PTableViewBuilder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base adapter object wrapper above {@link android.widget.Adapter} interface
 */
public abstract class PBaseListAdapter extends BaseAdapter {

	ArrayList<XMLSceneViewBuilder> childViewBuilders = new ArrayList<>();

	// Current parent view builder for current adapter
	private AViewBuilder viewParentBuilder;

	private PTableViewBuilder listViewBuilder;

	private IViewItemListener itemViewListener;

	/**
	 * Sets new array of child view builder for the current view builder. Every {@link XMLSceneViewBuilder}
	 * instance is view holder logically. {@link BaseViewHolder} for example.
	 * @param childViewBuilders - list of child {@link XMLSceneViewBuilder}
	 */
	public void setChildViewBuilders(Collection<XMLSceneViewBuilder> childViewBuilders) {
		if(childViewBuilders != null) {
			this.childViewBuilders.clear();
			this.childViewBuilders.addAll(childViewBuilders);
			notifyDataSetChanged();
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(convertView == null) {
			v = newView(position, getItem(position), parent);
		}
		if(itemViewListener != null) {
			itemViewListener.onBindView(position, v, parent, getItem(position));
		}
		return v;
	}

	/**
	 * Creates new android view for the current item of list with specified position
	 * @param position - the position of current item
	 * @param viewBuilder - the builder model for current item
	 * @param parent - the listView with current item
	 */
	public View newView(int position, XMLSceneViewBuilder viewBuilder, ViewGroup parent) {
		Context context = parent.getContext();
		View view = null;
		if(viewBuilder == null) {
			view = new View(context);
		} else {
			BuildingResult buildingResult = viewBuilder.build(context, listViewBuilder, parent);
			if(buildingResult != null && buildingResult.view != null) {
				view = buildingResult.view;
				// A result without a view gets a placeholder view below instead.
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				if(view != null && layoutParams != null) {
					// The list needs AbsListView params, so the built ones are copied into that
					// type.
					AbsListView.LayoutParams layoutParams2 = new AbsListView.LayoutParams(layoutParams);
					view.setLayoutParams(layoutParams2);
				}
				if(itemViewListener != null) {
					// Only views that were really built are reported. Placeholder views are never
					// reported.
					itemViewListener.onNewViewCreated(position, view, viewBuilder, parent);
				}
			} else {
				view = new View(parent.getContext());
			}
		}
		return view;
	}

	public void setItemViewListener(IViewItemListener itemViewListener) {
		this.itemViewListener = itemViewListener;
	}

	/**
	 * Override current method for define that all items in this adapter are enabled
	 * @return - always true
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Override current method for define that all items in this adapter are enabled
	 * @return - always true
	 */
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Sets the table view builder used as parent when building item views
	 * @param listViewBuilder - the builder of the list view
	 */
	public void setListViewBuilder(PTableViewBuilder listViewBuilder) {
		this.listViewBuilder = listViewBuilder;
	}

	@Override
	public abstract XMLSceneViewBuilder getItem(int position);

	/**
	 * Custom listener for interacting with item views in the list view
	 */
	public interface IViewItemListener {

		/**
		 * Notifies that item view with specified position is binding with corresponding listItem
		 * @param position - the position of current item view
		 * @param view - the android view for the current item
		 * @param parent - the list view
		 * @param itemBuilder - the model for current item view
		 */
		void onBindView(int position, View view, ViewGroup parent, XMLSceneViewBuilder itemBuilder);

		/**
		 * Notifies that current item view has just created
		 * @param position - the position of current item view
		 * @param view - the android view for the current item
		 * @param itemBuilder - the model for current item view
		 * @param parent - the list view
		 */
		void onNewViewCreated(int position, View view, XMLSceneViewBuilder itemBuilder, ViewGroup parent);
	}
}
