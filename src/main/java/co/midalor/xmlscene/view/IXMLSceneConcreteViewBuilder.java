/*
 * Contract for the per-type view builders that XMLSceneViewBuilder gets from XMLSceneViewFactory.
 * XMLSceneViewBuilder sets the parent builder, parent view, tap-listener provider, child scene
 * builders and attributes on a fresh instance. build then turns that instance into a
 * BuildingResult holding the view and its children's results, and applyAttributes takes such a
 * result.
 */
package co.midalor.xmlscene.view;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;

import java.util.Collection;

public interface IXMLSceneConcreteViewBuilder<V extends View> {

    /**
     * Callback that receives a child's concrete builder.
     */
    interface OnChildViewConcreteBuilderCreatedListener {
        void onChildViewConcreteBuilderCreated(IXMLSceneConcreteViewBuilder concreteBuilder);
    }

    BuildingResult<V> build(final Context context);

    Collection<IXMLSceneAttribute> getAttributes();

    IXMLSceneConcreteViewBuilder<V> addAttributes(final Collection<IXMLSceneAttribute> attributes);

    Collection<XMLSceneViewBuilder> getChildViewBuilders();

    IXMLSceneConcreteViewBuilder<V> addChildViewBuilders(final Collection<XMLSceneViewBuilder> childViewBuilders);

    PSizeDimension getHeight();

    void setHeight(PSizeDimension height);

    PSizeDimension getWidth();

    void setWidth(PSizeDimension width);

    void applyAttributes(BuildingResult<V> res);

    View getParentView();

    void setParentView(View parentView);

    void setParentBuilder(IXMLSceneConcreteViewBuilder parentBuilder);

    IXMLSceneConcreteViewBuilder getParentBuilder();

    void setOnTapListenerProvider(IOnTapListenerProvider provider);

    IOnTapListenerProvider getOnTapListenerProvider();

}
