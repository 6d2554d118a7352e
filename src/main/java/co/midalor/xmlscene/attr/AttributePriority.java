/*
 * Priority levels from lowest to highest; comparison follows this declaration order.
 */
package co.midalor.xmlscene.attr;

public enum AttributePriority {
	Low, Medium, High, Urgent;
}
