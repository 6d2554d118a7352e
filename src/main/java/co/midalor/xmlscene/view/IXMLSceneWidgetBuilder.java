/*
 * Concrete builder variant that also keeps click listeners under String ids, which are added,
 * removed and looked up one id at a time.
 */
package co.midalor.xmlscene.view;

import android.view.View;

public interface IXMLSceneWidgetBuilder<V extends View> extends IXMLSceneConcreteViewBuilder<V> {

    View.OnClickListener addOnTapListener(String id, View.OnClickListener onTapListener);
    
    View.OnClickListener removeOnTapListener(String id);
    
    View.OnClickListener getOnTapListenerByName(String id);
    
}
