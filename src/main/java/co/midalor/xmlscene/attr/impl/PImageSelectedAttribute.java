/*
 * Handles images as its parent does, but registers them for the selected state.
 */
package co.midalor.xmlscene.attr.impl;

public class PImageSelectedAttribute extends PImageAttribute {
    private int[] state = new int[] { android.R.attr.state_selected };

    @Override
    protected int[] getState() {
        return state;
    }
}
