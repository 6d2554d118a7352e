/*
 * Collects a view name, attributes and child scene builders, then turns them into a concrete
 * builder and a built view tree. createConcreteViewBuilder applies the sorted attributes to this
 * object and asks XMLSceneViewFactory for a fresh builder registered under the view name. It then
 * links that builder to the parent builder and view and hands over the children and attributes.
 * build calls that builder's build. Each instance carries its own DefaultAssetsContext, into which
 * an external source can be plugged.
 */
package co.midalor.xmlscene.view;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.AttributeComparator;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PXmlFileAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public class XMLSceneViewBuilder {

    private final DefaultAssetsContext assetsContext = new DefaultAssetsContext();

    private String viewName;
    /**
     * Reverse of AttributeComparator, so the attributes it ranks highest come first after sorting.
     */
    private Comparator<IXMLSceneAttribute> attributeComparator = Collections.reverseOrder(new AttributeComparator());
    /**
     * A set kept in insertion order, so an attribute equal to one already added is dropped; it is
     * wrapped for synchronized access.
     */
    private Collection<IXMLSceneAttribute> attributes = Collections.synchronizedSet(new LinkedHashSet<IXMLSceneAttribute>());
    /**
     * addChildViewBuilder keeps this list free of duplicates, and the order of adding is
     * preserved.
     */
    private Collection<XMLSceneViewBuilder> childViewBuilders = Collections.synchronizedList(new ArrayList<XMLSceneViewBuilder>());

    public XMLSceneViewBuilder() {
    }

    public XMLSceneViewBuilder setViewName(final String viewName) {
        this.viewName = viewName;
        return this;
    }

    public XMLSceneViewBuilder addChildViewBuilder(final XMLSceneViewBuilder viewBuilder) {
        if (viewBuilder != null && !childViewBuilders.contains(viewBuilder)) {
            childViewBuilders.add(viewBuilder);
        }
        return this;
    }

    public XMLSceneViewBuilder addAttribute(final IXMLSceneAttribute attr) {
        if (attr != null) {
            attributes.add(attr);
        }
        return this;
    }

    public BuildingResult build(final Context context,
                                final IXMLSceneConcreteViewBuilder parentBuilder,
                                final View parentView) {
        final IXMLSceneConcreteViewBuilder constructedBuilder = createConcreteViewBuilder(context,
                parentBuilder,
                parentView);
        return constructedBuilder != null ?
                constructedBuilder.build(context) : null;
    }

    public IXMLSceneConcreteViewBuilder createConcreteViewBuilder(Context context, IXMLSceneConcreteViewBuilder parentBuilder, View parentView) {
        // Without a view name there is nothing to look up, so no builder is made and build returns
        // null.
        if (viewName == null) {
            return null;
        }
        final IXMLSceneConcreteViewBuilder viewBuilder;
        final ArrayList<IXMLSceneAttribute> sortedAttributes = getSortedAttributes();

        // When the top-ranked attribute is a PXmlFileAttribute, it is the only one applied here;
        // otherwise every attribute is applied in sorted order. In both cases all attributes are
        // still passed to the concrete builder below.
        if (sortedAttributes.size() > 0 && sortedAttributes.get(0) instanceof PXmlFileAttribute) {
            sortedAttributes.get(0).apply(context, this);
        } else {
            for (final IXMLSceneAttribute attr : sortedAttributes) {
                attr.apply(context, this);
            }
        }
        // Attributes are applied before this lookup, so any change they make to this object, such
        // as its view name or children, is what the lookup and the hand-over see. An unregistered
        // name gives null.
        viewBuilder = XMLSceneViewFactory.getInstance().getBuilder(viewName);
        if (viewBuilder != null) {
            viewBuilder.setParentBuilder(parentBuilder);
            viewBuilder.setParentView(parentView);
            // A root builder has no parent, so its tap-listener provider is left unset here;
            // children inherit their parent's.
            if (parentBuilder != null) {
                viewBuilder.setOnTapListenerProvider(parentBuilder.getOnTapListenerProvider());
            }
            viewBuilder.addChildViewBuilders(childViewBuilders);
            // The unsorted attribute set is passed, not the sorted list.
            viewBuilder.addAttributes(attributes);
        }
        return viewBuilder;
    }

    private ArrayList<IXMLSceneAttribute> getSortedAttributes() {
        final ArrayList<IXMLSceneAttribute> out = new ArrayList<IXMLSceneAttribute>(attributes);
        Collections.sort(out, attributeComparator);
        return out;
    }

    /**
     * The given context is stored as the external source inside this builder's
     * DefaultAssetsContext; it does not replace it.
     */
    public void setAssetsContext(IAssetsContext assetsContext) {
        this.assetsContext.setExternalAssetsContext(assetsContext);
    }

    /**
     * Returns the wrapping DefaultAssetsContext, not the object given to setAssetsContext.
     */
    public IAssetsContext getAssetsContext() {
        return assetsContext;
    }

    public String getViewName() {
        return viewName;
    }

    /**
     * Returns a copy, as does getChildViewBuilders, so changes to the returned list do not reach
     * this builder.
     */
    public List<IXMLSceneAttribute> getAttributes() {
        return new ArrayList<IXMLSceneAttribute>(attributes);
    }

    public List<XMLSceneViewBuilder> getChildViewBuilders(){
        return new ArrayList<XMLSceneViewBuilder>(childViewBuilders);
    }

    public int getChildViewBuildersCount(){
        return childViewBuilders.size();
    }
}
