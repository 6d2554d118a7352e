/*
 * Collects string key constants. Fields of an interface are implicitly public, static and final,
 * so any class can read them through the interface name without implementing it.
 */
package co.midalor.xmlscene.constants;

public interface XMLSceneAttributeNames {

	String ID = "id";
	String BACKGROUND_COLOR = "backgroundColor";
	String BACKGROUND_IMAGE = "backgroundImage";
	String HIDDEN = "hidden";
	String ORIGIN = "origin";
	String AUTORESIZING_MASK = "autoresizingMask";
	String BORDER_STYLE = "borderStyle";
	String BORDER_IMAGE = "borderImage";
	String FRAME = "frame";
	String TEXT = "text";
	String FONT = "font";
	String LINE_BREAK_MODE = "lineBreakMode";
	String NUMBER_OF_LINES = "numberOfLines";
	/**
	 * The stored key is "shadowColor", without the "text" prefix that the constant name carries.
	 * The next constant follows the same pattern.
	 */
	String TEXT_SHADOW_COLOR = "shadowColor";
	String TEXT_SHADOW_OFFSET = "shadowOffset";
	String TEXT_COLOR = "textColor";
	String LAYOUT = "layout";
	String TITLE = "title";
	String IMPLEMENTER = "implementer";
	String ON_TAP = "onTap";
	String PLACEHOLDER = "placeholder";
	String EDGE_INSETS = "edgeInsets";
	String TEXT_ALIGNMENT = "textAlignment";
	String TEXT_DECORATION = "textDecoration";
	String VIEW_TYPE = "viewType";
	String SECURE_TEXT_ENTRY = "secureTextEntry";
	String INDICATOR_SPACE = "indicatorSpace";
	String INDICATOR_DIAMETER = "indicatorDiameter";
	String ON_IMAGE = "onImage";
	String OFF_IMAGE = "offImage";
	String VIEW_CONTROLLER_INSETS = "viewControllerInsets";
	String PAGING_ENABLED = "pagingEnabled";
	String TITLE_EDGE_INSETS = "titleEdgeInsets";
	String IMAGE = "image";
	/**
	 * This value uses an underscore, unlike the camel-case keys around it, and string comparison
	 * is exact.
	 */
	String IMAGE_SELECTED = "image_selected";
	/**
	 * The constant's name and its value differ, so code that uses it works with the key "cells".
	 */
	String LIST_VIEW_CONTENT_TYPE = "cells";
	String SEPARATOR_STYLE = "separatorStyle";
	String PADDING = "padding";
	String KEYBOARD_TYPE = "keyboardType";
	String SHOWS_HORIZONTAL_SCROLL_INDICATOR = "showsHorizontalScrollIndicator";
	String SHOWS_VERTICAL_SCROLL_INDICATOR = "showsVerticalScrollIndicator";
	String ANIMATION_DURATION = "animationDuration";
	String POSITION = "position";
	String AUTOCAPITALIZATION_TYPE = "autocapitalizationType";
	String SIZE = "size";
	String XML_FILE = "xmlFile";
}
