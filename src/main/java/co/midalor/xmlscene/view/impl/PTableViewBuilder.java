/*
 * Builds a ListView for a "tableview" node. Its child nodes are not inserted as views: they are
 * handed to a list adapter, which builds a row from them whenever the list asks for one, with
 * this builder as the row's parent builder. The "cells" attribute picks the adapter:
 * Static shows every child once, in order; Dynamic uses the children as row types and takes the
 * rows from an IListItemsInfoProvider; DynamicGroup adds the "tableviewheader" children as group
 * headers and takes the rows from an IListItemsGroupInfoProvider. The providers are set on the
 * adapter, which the ListView returns from getAdapter().
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import co.midalor.xmlscene.attr.impl.PListViewContentType;
import co.midalor.xmlscene.constants.XMLSceneViewNames;
import co.midalor.xmlscene.ui.list.adapter.PBaseListAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicGroupAdapter;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PTableViewBuilder extends AbsPConcreteViewBuilder<ListView> {

	private PListViewContentType.Type contentType = PListViewContentType.Type.Static;

	public void setContentType(PListViewContentType.Type contentType) {
		this.contentType = contentType;
	}

	@Override
	protected ListView createNewView(Context context) {
		return new ListView(context);
	}

	@Override
	protected List<BuildingResult> insertChildViews(View parent,
			Collection<XMLSceneViewBuilder> childViews) {
		PBaseListAdapter adapter;
		switch (contentType) {
		case Dynamic:
			adapter = new PListViewDynamicAdapter();
			adapter.setChildViewBuilders(childViews);
			break;
		case DynamicGroup:
			ArrayList<XMLSceneViewBuilder> headers = new ArrayList<XMLSceneViewBuilder>();
			ArrayList<XMLSceneViewBuilder> cells = new ArrayList<XMLSceneViewBuilder>();
			for (XMLSceneViewBuilder child : childViews) {
				if (XMLSceneViewNames.TABLE_VIEW_HEADER.equals(child.getViewName())) {
					headers.add(child);
				} else {
					cells.add(child);
				}
			}
			PListViewDynamicGroupAdapter groupAdapter = new PListViewDynamicGroupAdapter();
			// Headers are registered first, so they take the view types 0..n-1.
			groupAdapter.setHeaderViewBuilders(headers);
			groupAdapter.setChildViewBuilders(cells);
			adapter = groupAdapter;
			break;
		default:
			adapter = new StaticCellsAdapter(childViews);
			break;
		}
		adapter.setListViewBuilder(this);
		((ListView) parent).setAdapter(adapter);
		return new ArrayList<BuildingResult>(0);
	}

	/**
	 * One row per child node, in order; each row is a view type of its own, so a recycled row is
	 * only reused for its own position.
	 */
	private static final class StaticCellsAdapter extends PBaseListAdapter {

		private final ArrayList<XMLSceneViewBuilder> cells;

		StaticCellsAdapter(Collection<XMLSceneViewBuilder> cells) {
			this.cells = new ArrayList<XMLSceneViewBuilder>(cells);
		}

		@Override
		public int getCount() {
			return cells.size();
		}

		@Override
		public XMLSceneViewBuilder getItem(int position) {
			return cells.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return Math.max(1, cells.size());
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}
	}
}
