package co.midalor.xmlscene.attr.impl;

/**
 * Attribute describes the insets of a button's title
 * "{top, left, bottom, right}" in dp
 * On Android they become the padding around the text.
 */
public class PTitleEdgeInsetsAttribute extends PPaddingAttribute {
}
