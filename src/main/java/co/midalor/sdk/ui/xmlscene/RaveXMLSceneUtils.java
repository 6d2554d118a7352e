package co.midalor.sdk.ui.xmlscene;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import com.valrabex.cssengine.CSSEngine;

/**
 * Set of utils to be used with Rave XML Scene
 */
public class RaveXMLSceneUtils {

    /**
     * Compares CSS attributes names. The order is: type, class, id
     */
    private static Comparator<String> cssAttributesComparator = new Comparator<String>() {

        private String classPrefix = ".";
        private String idPrefix = "#";

        @Override
        public int compare(final String l, final String r) {
            // Nulls sort last; names with the same kind of prefix compare equal, so their relative
            // order is left as it was.
            int result = 0;
            if ((l == null) && (r == null)) {
                result = 0;
            } else if (l == null) {
                result = 1;
            } else if (r == null) {
                result = -1;
            } else if (l.startsWith(idPrefix) && !r.startsWith(idPrefix)) {
                result = 1;
            } else if (!l.startsWith(idPrefix) && r.startsWith(idPrefix)) {
                result = -1;
            } else if (!l.startsWith(idPrefix) && !r.startsWith(idPrefix)) {
                if (l.startsWith(classPrefix) && !r.startsWith(classPrefix)) {
                    result = 1;
                } else if (!l.startsWith(classPrefix) && r.startsWith(classPrefix)) {
                    result = -1;
                }
            }
            return result;
        }
    };

    /**
     * Filters CSS attributes and assures each one is unique. One string with several CSS attributes separated with spaces are expected and
     * returned.
     */
    public static String filterCssAttributes(final String string) {
        // Null or empty input is returned unchanged.
        String result = string;
        if (!TextUtils.isEmpty(string)) {
            String cssAttributeSeparator = " ";
            // Only single spaces separate attributes, so "a  b" yields an empty token, which then
            // sorts first as a type name and is trimmed away only if it ends up at an edge.
            String[] splited = string.trim().split(cssAttributeSeparator);
            // The HashSet drops duplicates but loses input order. Only the comparator's
            // type/class/id grouping is kept; order within a group is undefined. Example: ".b #x
            // .b a" gives "a .b #x".
            HashSet<String> set = new HashSet<String>(Arrays.asList(splited));
            List<String> list = new ArrayList<String>(set);
            Collections.sort(list, cssAttributesComparator);
            StringBuilder builder = new StringBuilder();
            for (String attribute : list) {
                builder.append(attribute).append(cssAttributeSeparator);
            }
            // Trimming removes the trailing separator left by the loop.
            result = builder.toString().trim();
        }
        return result;
    }

    /**
     * Adds CSS selector to the View. All selectors are stored in the tag and separated with spaces
     *
     * @param view
     *            View for which you want to add CSS selector.
     * @param selector
     *            CSS selector.
     */
    public static void addCssSelector(View view, String selector) {
        Object tag = view.getTag(CSSEngine.CSS_ENGINE_VIEW_TAG_KEY);
        // A non-String tag is overwritten, not merged. The selector is stored as given, without
        // deduplication, when the view has no tag yet.
        if (tag != null && tag instanceof String) {
            view.setTag(CSSEngine.CSS_ENGINE_VIEW_TAG_KEY, RaveXMLSceneUtils.filterCssAttributes(tag + " " + selector));
        } else {
            view.setTag(CSSEngine.CSS_ENGINE_VIEW_TAG_KEY, selector);
        }
    }
}
