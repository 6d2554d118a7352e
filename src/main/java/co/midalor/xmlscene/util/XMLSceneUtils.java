package co.midalor.xmlscene.util;

import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import java.util.Collection;

/**
 * Global scaling settings plus helpers that read and write the scene id stored in a view tag.
 */
public final class XMLSceneUtils {

    public enum ScaleMode {

        /**
         * Universal scale mode. Scales all views and fonts based on density.
         */
        DIPS,
        /**
         * fixed height mode. Scales all views and fonts based on static scaler.
         *
         * @see {@link XMLSceneUtils#textScaleHeight}
         * @see {@link XMLSceneUtils#fixedScaleHeight}
         */
        FIXED
    }

    public enum TextViewMode {
        /**
         * Standard android TextView behaviour
         */
        DEFAULT,
        /**
         * TextView without the standard padding (special for text sizes calculation).
         *
         * Pass this parameter to {@link XMLSceneUtils#textViewMode} before the XML Scene parsing
         */
        NOPADDING
    }

    /**
     * Text scaler for {@link ScaleMode#FIXED} mode. Scales all text views based on value.
     * Default value is 0.64f
     *
     */
    public static float textScaleHeight = 0.64f;

    /**
     * View Scaler for {link ScaleMode#FIXED}. Scales all views.
     * Default value is 0.
     *
     */
    public static int fixedScaleHeight = 0;

    /**
     * These static fields are shared by every scene, so they have to be set before parsing for the
     * new values to take effect.
     */
    public static ScaleMode scaleMode = ScaleMode.FIXED;

    public static TextViewMode textViewMode = TextViewMode.DEFAULT;

    /**
     * Depth-first, pre-order search: the view itself is checked before its children, and the first
     * match in child order wins. Returns null when either argument is null or nothing matches. Ids
     * are compared with equals, so the id type has to match the stored tag's type.
     */
    public static View findXMLViewById(View view, Object id) {
        if (view == null || id == null) {
            return null;
        }
        Object itemId = view.getTag(XMLSceneGlobalConstants.XML_SCENE_VIEW_ID_TAG_KEY);
        if (itemId != null && itemId.equals(id)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                final View child = viewGroup.getChildAt(i);
                final View result = findXMLViewById(child, id);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Sets id to View.
     */
    public static void setIdToView(final View view, final Object id) {
        if (view != null) {
            view.setTag(XMLSceneGlobalConstants.XML_SCENE_VIEW_ID_TAG_KEY, id);
        }
    }

    /**
     * Returns the value of the first id attribute in the builder's attribute order, or null when
     * there is none. Fails if getAttributes returns null.
     */
    public static String getId(final IXMLSceneConcreteViewBuilder viewBuilder) {
        for (final IXMLSceneAttribute attribute : (Collection<IXMLSceneAttribute>) viewBuilder.getAttributes()) {
            if (attribute instanceof PIdAttribute) {
                return ((PIdAttribute) attribute).getValue();
            }
        }
        return null;
    }

    /**
     * Returns null for a null view and for a tag that is not a String, even if findXMLViewById
     * would still match that tag.
     */
    public static String getId(final View view) {
        if (view == null) {
            return null;
        } else {
            final Object tag = view.getTag(XMLSceneGlobalConstants.XML_SCENE_VIEW_ID_TAG_KEY);
            return tag instanceof String ? (String) tag : null;
        }
    }
}
