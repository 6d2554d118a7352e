/*
 * Keeps one shared registry from scene tag names to concrete builder classes, and makes a new
 * builder instance per request. getInstance creates the registry on first use. getBuilder looks up
 * a name and instantiates its class reflectively. hasBuilderForViewName tests whether a name is
 * registered, and addBuilder adds or replaces an entry at run time.
 */
package co.midalor.xmlscene.view;

import co.midalor.xmlscene.XMLSceneLog;
import co.midalor.xmlscene.constants.XMLSceneViewNames;
import co.midalor.xmlscene.view.impl.AFrameLayoutBuilder;
import co.midalor.xmlscene.view.impl.AHorizontalViewBuilder;
import co.midalor.xmlscene.view.impl.AScrollViewBuilder;
import co.midalor.xmlscene.view.impl.AViewBuilder;
import co.midalor.xmlscene.view.impl.PBarButtonItemBuilder;
import co.midalor.xmlscene.view.impl.PBorderViewBuilder;
import co.midalor.xmlscene.view.impl.PButtonBuilder;
import co.midalor.xmlscene.view.impl.PGridViewBuilder;
import co.midalor.xmlscene.view.impl.PHtmlLabelBuilder;
import co.midalor.xmlscene.view.impl.PImageViewBuilder;
import co.midalor.xmlscene.view.impl.PLabelViewBuilder;
import co.midalor.xmlscene.view.impl.PLinearLayoutBuilder;
import co.midalor.xmlscene.view.impl.PNavigationItemTitle;
import co.midalor.xmlscene.view.impl.PNavigationItemViewBuilder;
import co.midalor.xmlscene.view.impl.PRelativeLayoutBuilder;
import co.midalor.xmlscene.view.impl.PSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PScrollViewBuilder;
import co.midalor.xmlscene.view.impl.PSpinnerViewBuilder;
import co.midalor.xmlscene.view.impl.PTableViewBuilder;
import co.midalor.xmlscene.view.impl.PTableViewCellBuilder;
import co.midalor.xmlscene.view.impl.PTableViewHeaderBuilder;
import co.midalor.xmlscene.view.impl.PTextFieldBuilder;

import java.util.HashMap;

/**
 * Factory which contains all supported XMLScene views
 */
public class XMLSceneViewFactory {

    private static final String TAG = XMLSceneViewFactory.class.getSimpleName();

    /**
     * Lock for creating the single instance; instance is checked again inside it, so a thread that
     * waited for the lock does not create a second one.
     */
    private static final Object syncObject = new Object();
    private static XMLSceneViewFactory instance;

    public static XMLSceneViewFactory getInstance() {
        if (instance == null) {
            synchronized (syncObject) {
                if (instance == null) {
                    instance = new XMLSceneViewFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Keys are case-sensitive tag names. "view" and "RelativeLayout" both map to
     * PRelativeLayoutBuilder, so either tag yields the same builder class.
     */
    private final HashMap<String, Class<? extends IXMLSceneConcreteViewBuilder>> buildersMap;

    private XMLSceneViewFactory() {
        buildersMap = new HashMap<>();
        buildersMap.put(XMLSceneViewNames.ANDROID_VIEW, AViewBuilder.class);
        buildersMap.put(XMLSceneViewNames.ANDROID_SCROLL_VIEW, AScrollViewBuilder.class);
        buildersMap.put(XMLSceneViewNames.ANDROID_HORIZONTAL_SCROLL_VIEW, AHorizontalViewBuilder.class);
        buildersMap.put(XMLSceneViewNames.ANDROID_FRAME_LAYOUT, AFrameLayoutBuilder.class);
        // Tags are matched exactly as written, so "linearLayout" must keep its capital L, and
        // "LinearLayout" finds nothing.
        buildersMap.put("scene", PSceneViewBuilder.class);
        buildersMap.put("navigationitem", PNavigationItemViewBuilder.class);
        buildersMap.put("navigationitemtitle", PNavigationItemTitle.class);
        buildersMap.put("barbuttonitem", PBarButtonItemBuilder.class);
        buildersMap.put("view", PRelativeLayoutBuilder.class);
        buildersMap.put("scrollview", PScrollViewBuilder.class);
        buildersMap.put("linearLayout", PLinearLayoutBuilder.class);
        buildersMap.put("grid", PGridViewBuilder.class);
        buildersMap.put("label", PLabelViewBuilder.class);
        buildersMap.put("imageview", PImageViewBuilder.class);
        buildersMap.put("RelativeLayout", PRelativeLayoutBuilder.class);
        buildersMap.put("textfield", PTextFieldBuilder.class);
        buildersMap.put("button", PButtonBuilder.class);
        buildersMap.put("tableview", PTableViewBuilder.class);
        buildersMap.put("tableviewcell", PTableViewCellBuilder.class);
        buildersMap.put("spinner-view", PSpinnerViewBuilder.class);
        buildersMap.put("border-view", PBorderViewBuilder.class);
        buildersMap.put("htmllabel", PHtmlLabelBuilder.class);
        buildersMap.put("tableviewheader", PTableViewHeaderBuilder.class);
    }

    public IXMLSceneConcreteViewBuilder getBuilder(final String viewName) {

        // An unknown name gives a null class, and so a null builder, without an exception.
        final Class<? extends IXMLSceneConcreteViewBuilder> builderClass = buildersMap.get(viewName);
        IXMLSceneConcreteViewBuilder concreteViewBuilder = null;
        try {
            // Class.newInstance calls the public no-argument constructor, so each call yields a
            // separate builder object. A class without an accessible constructor of that kind logs
            // the error and returns null.
            concreteViewBuilder = builderClass == null ? null : builderClass.newInstance();
        } catch (final InstantiationException ex) {
            XMLSceneLog.e(TAG, ex.getMessage(), ex);
        } catch (final IllegalAccessException ex) {
            XMLSceneLog.e(TAG, ex.getMessage(), ex);
        }
        return concreteViewBuilder;
    }

    /**
     * Lets a caller check a tag before building; it is also true for a name added later through
     * addBuilder.
     */
    public boolean hasBuilderForViewName(String viewName) {
        return buildersMap.containsKey(viewName);
    }

    /**
     * Adds new builder to buildersMap. In this case if default builderClass already exists in
     * buildersMap it will be overwritten
     *
     * @param tagName - key
     * @param builderClass - value
     */
    public void addBuilder(final String tagName, final Class<? extends IXMLSceneConcreteViewBuilder> builderClass) {
        // The constructor is private, so every caller shares this instance, and an entry put here
        // applies to each later getBuilder call.
        synchronized (buildersMap) {
            buildersMap.put(tagName, builderClass);
        }
    }
}
