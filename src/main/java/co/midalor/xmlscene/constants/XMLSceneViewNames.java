/*
 * Defines the element-name strings that tell view kinds apart. Four are taken from Android widget
 * class names, and the rest are literals with mixed casing.
 */
package co.midalor.xmlscene.constants;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

@SuppressWarnings("SpellCheckingInspection")
public interface XMLSceneViewNames {

	/**
	 * getSimpleName yields the bare class name, such as "View", without the package.
	 */
	String ANDROID_VIEW = View.class.getSimpleName();
	/**
	 * Differs from ANDROID_SCROLL_VIEW ("ScrollView") only by case, so an exact String.equals
	 * keeps the two apart.
	 */
	String SCROLL_VIEW = "scrollview";
	String ANDROID_SCROLL_VIEW = ScrollView.class.getSimpleName();
	String ANDROID_HORIZONTAL_SCROLL_VIEW = HorizontalScrollView.class.getSimpleName();
	String ANDROID_FRAME_LAYOUT = FrameLayout.class.getSimpleName();

	@SuppressWarnings("SpellCheckingInspection")
	String PEGASUS_VIEW = "view";
	@SuppressWarnings("SpellCheckingInspection")
	String RELATIVE_LAYOUT = "RelativeLayout";
	@SuppressWarnings("SpellCheckingInspection")
	String GRID = "grid";
	String NAVIGATION_ITEM = "navigationitem";
	String TABLE_VIEW = "tableview";
	String TABLE_VIEW_CELL = "tableviewcell";
	String TABLE_VIEW_HEADER = "tableviewheader";
	String NAVIGATION_ITEM_TITLE = "navigationitemtitle";
	String LABEL = "label";
	String HTML_LABEL = "htmllabel";
	String TEXT_FIELD = "textfield";
	String BUTTON = "button";
	String LINEAR_LAYOUT = "linearLayout";
	String PAGE_CONTROL = "pagecontrol";
	String DIRECTIONAL_VIEW_PAGER = "DirectionalViewPager";
	String ICON_PAGER_INDICATOR = "iconPagerIndicator";
	String SCENE = "scene";
	String BAR_BUTTON_ITEM = "barbuttonitem";
	/**
	 * Unlike most names here, this one and SPINNER_VIEW contain a hyphen.
	 */
	String BORDER_VIEW = "border-view";
	String IMAGE_VIEW = "imageview";
	String SPINNER_VIEW = "spinner-view";
}
