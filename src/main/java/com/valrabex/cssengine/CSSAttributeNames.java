/*
 * Holds the CSS property names as string constants. CSSAttributeFactory uses them as map keys, so
 * each value must match exactly the text that is later looked up.
 */
package com.valrabex.cssengine;

public interface CSSAttributeNames {
    // General Attributes
    String DIMENSION_ATTRIBUTE_NAME = "dimension";
    String COLOR_ATTRIBUTE_NAME = "color";
    String WIDTH_ATTRIBUTE_NAME = "width";
    String HEIGHT_ATTRIBUTE_NAME = "height";
    String LEFT_ATTRIBUTE_NAME = "left";
    String TOP_ATTRIBUTE_NAME = "top";
    String RIGHT_ATTRIBUTE_NAME = "right";
    String BOTTOM_ATTRIBUTE_NAME = "bottom";
    String TEXT_ALIGN_ATTRIBUTE_NAME = "text-align";
    String LINE_HEIGHT_ATTRIBUTE_NAME = "line-height";
    String FONT_WEIGHT_ATTRIBUTE_NAME = "font-weight";
    String FONT_STYLE_ATTRIBUTE_NAME = "font-style";

    String MARGIN_LEFT_ATTRIBUTE_NAME = "margin-left";
    String MARGIN_TOP_ATTRIBUTE_NAME = "margin-top";
    String MARGIN_RIGHT_ATTRIBUTE_NAME = "margin-right";
    String MARGIN_BOTTOM_ATTRIBUTE_NAME = "margin-bottom";

    String PADDING_LEFT_ATTRIBUTE_NAME = "padding-left";
    String PADDING_TOP_ATTRIBUTE_NAME = "padding-top";
    String PADDING_RIGHT_ATTRIBUTE_NAME = "padding-right";
    String PADDING_BOTTOM_ATTRIBUTE_NAME = "padding-bottom";

    // Font Attributes
    String FONT_FAMILY_ATTRIBUTE_NAME = "font-family";
    String FONT_SIZE_ATTRIBUTE_NAME = "font-size";

    // Background
    String BACKGROUND_ATTRIBUTE_NAME = "background";
    String BACKGROUND_COLOR_ATTRIBUTE_NAME = "background-color";
    String BACKGROUND_IMAGE_ATTRIBUTE_NAME = "background-image";
    String BACKGROUND_POSITION_ATTRIBUTE_NAME = "background-position";
    /**
     * Built by concatenation, giving "background-repeat"; as a compile-time constant expression it
     * is inlined just like the literal names.
     */
    String BACKGROUND_REPEAT_ATTRIBUTE_NAME = BACKGROUND_ATTRIBUTE_NAME + "-repeat";
    String BACKGROUND_SIZE_ATTRIBUTE_NAME = BACKGROUND_ATTRIBUTE_NAME + "-size";

    // Shorthands
    String MARGIN_ATTRIBUTE_NAME = "margin";
    /**
     * The shorthand names margin and padding sit beside their four side names; the factory maps
     * all five of each to one class.
     */
    String PADDING_ATTRIBUTE_NAME = "padding";

    // Position
    String POSITION_ATTRIBUTE_NAME = "position";

    /**
     * Both are registered in CSSAttributeFactory, each with its own attribute class.
     */
    String DISPLAY_ATTRIBUTE_NAME = "display";
    String VISIBILITY_ATTRIBUTE_NAME = "visibility";

}
