package co.midalor.xmlscene.ui.list.adapter;

import android.view.View;

import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;

/**
 * Base class for each cell of list's cells
 */
public abstract class BaseViewHolder {

	/**
	 * Sets current holder to the specified view as tag
	 * @param view - current view
	 */
	public final void setHolderToView(View view) {
		if(view != null) {
			view.setTag(XMLSceneGlobalConstants.LIST_ITEM_VIEW_HOLDER_TAG_KEY, this);
		}
	}

	/**
	 * Set the holder object into tag of the specified view
	 * @param view - current view of the list's cell for set holder
	 * @param holder - the specified holder for current view
	 */
	public static void setHolderToView(View view, BaseViewHolder holder) {
		if(holder != null) {
			holder.setHolderToView(view);
		}
	}

	/**
	 * Returns holder of the specified view without any cast checks
	 * @param view - current view for getting holder from view
	 */
	public static Object getHolderFromView(View view) {
		return view == null ? null : view.getTag(XMLSceneGlobalConstants.LIST_ITEM_VIEW_HOLDER_TAG_KEY);
	}

	/**
	 * Returns holder of the specified view cast to the requested type without any checks.
	 * @param view - current view for getting holder from view
	 */
	@SuppressWarnings("unchecked")
	public static <H> H getHolderFromViewWithCast(View view) throws ViewHolderCastException {
		Object holder = getHolderFromView(view);
		return (H)holder;
	}
}
