/*
 * Lets a listener for layout changes be registered on, and removed from, the implementing object.
 */
package co.midalor.xmlscene.ui.view;

public interface OnLayoutChangeInfoProvider {

    public void addOnLayoutChangeListener(OnLayoutChangeListenerCompatible listener);

    public void removeOnLayoutChangeListener(OnLayoutChangeListenerCompatible listener);

}
