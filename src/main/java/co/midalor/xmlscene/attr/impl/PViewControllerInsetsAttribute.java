package co.midalor.xmlscene.attr.impl;

/**
 * Attribute describes the insets of a scene's content
 * "{top, left, bottom, right}" in dp
 * On Android they become the padding of the view, which keeps its children inside them.
 */
public class PViewControllerInsetsAttribute extends PPaddingAttribute {
}
