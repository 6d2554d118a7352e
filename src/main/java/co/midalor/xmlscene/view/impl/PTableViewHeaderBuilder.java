/*
 * Builds a "tableviewheader", the header row of a group in a DynamicGroup table; it looks like a
 * cell.
 */
package co.midalor.xmlscene.view.impl;

public class PTableViewHeaderBuilder extends PTableViewCellBuilder {
}
