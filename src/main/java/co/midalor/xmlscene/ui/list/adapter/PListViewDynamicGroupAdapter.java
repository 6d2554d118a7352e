/*
 * Lays out groups as consecutive runs of rows, each a header followed by that group's items, and
 * translates global positions into group and position-in-group pairs. getCount rebuilds the group
 * ranges that every later lookup reads, so positions map to groups only after getCount has run.
 * Header builders are registered as view types first and item types are shifted past them, so the
 * inherited getItem serves headers and items from one type table. Row data and view callbacks go
 * to an IListItemsGroupInfoProvider, reached through the parent's item-view listener, which is
 * this adapter.
 */
package co.midalor.xmlscene.ui.list.adapter;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;

/**
 * A dynamic groupable list adapter. Supports one header builder per group
 */
public class PListViewDynamicGroupAdapter extends PListViewDynamicAdapter implements PBaseListAdapter.IViewItemListener {

	public static final int INVALID_GROUP = -1;

	private ArrayList<XMLSceneViewBuilder> headerViewBuilders;
	private ArrayList<Integer> headerViewTypes;
	private int headerViewTypesCount;
	/**
	 * One (first, second) pair per group: first is the header's global position, and second is one
	 * past the group's last item.
	 */
	private ArrayList<Pair<Integer, Integer>> groupsRanges = new ArrayList<>();
	private IListItemsGroupInfoProvider itemsGroupInfoProvider;

	public PListViewDynamicGroupAdapter() {
		// Calls the parent method directly because this class's own setItemViewListener ignores
		// its argument. PBaseListAdapter.getView and newView then call back into onBindView and
		// onNewViewCreated here.
		super.setItemViewListener(this);
	}

	@Override
	public int getCount() {
		if(headerViewBuilders == null || itemsGroupInfoProvider == null) {
			// setItemsInfoProvider does nothing in this class, so the parent has no provider and
			// this fallback counts 0 rows.
			return super.getCount();
		}
		groupsRanges.clear();
		int lastRangeN = 0;
		for(int i = 0; i < headerViewBuilders.size(); i++) {
			int cnt = itemsGroupInfoProvider.getItemsCount(i);
			// Each group takes its item count plus one header row. For example, counts 2 and 3
			// give ranges (0,3) and (3,7) and a total of 7.
			int currentRangeN = lastRangeN + cnt + 1;
			Pair<Integer, Integer> range = new Pair<>(lastRangeN, currentRangeN);
			groupsRanges.add(i, range);
			lastRangeN = currentRangeN;
		}
		return lastRangeN;
	}

	public void setHeaderViewBuilders(ArrayList<XMLSceneViewBuilder> headerViewBuilders) {
		this.headerViewBuilders = headerViewBuilders;
		if(this.headerViewBuilders != null) {
			headerViewTypes = new ArrayList<>();
			for(XMLSceneViewBuilder builder : this.headerViewBuilders) {
				headerViewTypes.add(addViewType(builder));
			}
			// Counts every type registered so far, not only headers. Item type numbers from the
			// provider are added to this offset.
			headerViewTypesCount = getViewTypeCount();
		}
	}

	@Override
	public void setItemsInfoProvider(IListItemsInfoProvider itemsInfoProvider) {
		// Do nothing
	}

	@Override
	public void setItemViewListener(IViewItemListener itemViewListener) {
		// Do nothing. There is no need new listener
	}

	@Override
	public long getItemId(int position) {
		if(itemsGroupInfoProvider != null) {
			PositionInGroup positionInGroup = getPositionInGroup(position);
			if(!positionInGroup.isHeader()) {
				return itemsGroupInfoProvider.getItemId(positionInGroup.group, positionInGroup.position);
			}
		}
		// Headers get id -1, as does every position when no provider is set.
		return -1L;
	}

	@Override
	public int getItemViewType(int position) {
		PositionInGroup positionInGroup = getPositionInGroup(position);
		if(positionInGroup.isHeader()) {
			// Header builders must be registered first: headers with the same name and id share a
			// type, so n distinct headers occupy types 0..n-1. Row types are shifted by n.
			return headerViewTypes.get(positionInGroup.group);
		} else {
			// A position outside every range is not a header, so it reaches the provider with
			// group INVALID_GROUP and its global position unchanged.
			if(itemsGroupInfoProvider != null) {
				// With two distinct headers the offset is 2, so provider type 1 becomes 3 and the
				// inherited getItem returns the fourth registered builder.
				return headerViewTypesCount + itemsGroupInfoProvider.getItemViewType(positionInGroup.group, positionInGroup.position);
			}
		}
		return super.getItemViewType(position);
	}

	@Override
	public boolean isEnabled(int position) {
		PositionInGroup positionInGroup;
		if(itemsGroupInfoProvider != null) {
			positionInGroup = getPositionInGroup(position);
			// A header reaches the provider here as position -1.
			return itemsGroupInfoProvider.isEnabled(positionInGroup.group, positionInGroup.position);
		}
		return super.isEnabled(position);
	}

	@Override
	public boolean hasStableIds() {
		return itemsGroupInfoProvider != null ? itemsGroupInfoProvider.hasStableIds() : super.hasStableIds();
	}

	@Override
	public void onNewViewCreated(int position, View view, XMLSceneViewBuilder itemBuilder, ViewGroup parent) {
		PositionInGroup positionInGroup = getPositionInGroup(position);
		if(itemsGroupInfoProvider != null) {
			if(positionInGroup.isHeader()) {
				itemsGroupInfoProvider.onNewHeaderCreated(positionInGroup.group, view, itemBuilder, parent);
			} else {
				itemsGroupInfoProvider.onNewViewCreated(positionInGroup.group, positionInGroup.position, view, itemBuilder, parent);
			}
		}
	}

	@Override
	public void onBindView(int position, View view, ViewGroup parent, XMLSceneViewBuilder itemBuilder) {
		PositionInGroup positionInGroup = getPositionInGroup(position);
		if(itemsGroupInfoProvider != null) {
			if(positionInGroup.isHeader()) {
				itemsGroupInfoProvider.onBindHeaderView(positionInGroup.group, view, parent, itemBuilder);
			} else {
				itemsGroupInfoProvider.onBindView(positionInGroup.group, positionInGroup.position, view, parent, itemBuilder);
			}
		}
	}

	private PositionInGroup getPositionInGroup(int globalPosition) {
		int group = getGroupNumber(globalPosition);
		int position = globalPosition;
		if(group != INVALID_GROUP) {
			// Subtracting the header's position and one makes the first item 0 and the header -1.
			// With ranges (0,3) and (3,7), position 4 becomes group 1, position 0.
			position = globalPosition - groupsRanges.get(group).first - 1;
		}
		return new PositionInGroup(group, position);
	}

	/**
	 * Linear scan. The ranges are contiguous and ordered, so at most one matches. Positions beyond
	 * the last range, and all positions before getCount runs, get INVALID_GROUP.
	 */
	private int getGroupNumber(int position) {
		int group = INVALID_GROUP;
		for(int i = 0; i < groupsRanges.size(); i++) {
			Pair<Integer, Integer> range = groupsRanges.get(i);
			if(position >= range.first && position < range.second) {
				group = i;
				break;
			}
		}
		return group;
	}

	public void setItemsGroupInfoProvider(IListItemsGroupInfoProvider itemsGroupInfoProvider) {
		this.itemsGroupInfoProvider = itemsGroupInfoProvider;
	}

	private static final class PositionInGroup {

		int group;
		int position;

		private PositionInGroup(int group, int position) {
			this.group = group;
			this.position = position;
		}

		/**
		 * Only a header yields a negative position, because a matched global position is never
		 * below its range's first value.
		 */
		public boolean isHeader() {
			return position < 0 && group != INVALID_GROUP;
		}
	}

	public interface IListItemsGroupInfoProvider {

		int getItemsCount(int groupNum);

		long getItemId(int groupNum, int position);

		int getItemViewType(int groupNum, int position);

		boolean hasStableIds();

		void onNewHeaderCreated(int groupNum, View view, XMLSceneViewBuilder itemBuilder, ViewGroup parent);

		void onNewViewCreated(int groupNum, int position, View view, XMLSceneViewBuilder itemBuilder, ViewGroup parent);

		boolean isEnabled(int groupPosition, int position);

		void onBindHeaderView(int groupNum, View view, ViewGroup parent, XMLSceneViewBuilder itemBuilder);

		void onBindView(int groupPosition, int position, View view, ViewGroup parent, XMLSceneViewBuilder itemBuilder);
	}
}
