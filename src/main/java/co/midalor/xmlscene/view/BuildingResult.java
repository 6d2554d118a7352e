/*
 * Holds one node of a built view tree: the concrete builder, the view it made, its children's
 * results and a property map. findResultsById walks the tree depth-first, checking a node's own
 * view before its children. It matches the String id stored in each view's tag under
 * XML_SCENE_VIEW_ID_TAG_KEY. findBuildersById maps those matches to their builders in the same
 * order.
 */
package co.midalor.xmlscene.view;

import android.view.View;

import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BuildingResult<V extends View> {

    public final IXMLSceneConcreteViewBuilder builder;
    public final V view;
    /**
     * Must not be null, since the search iterates it directly; null entries inside it are skipped.
     */
    public final List<BuildingResult> children;
    public final Map<String, Object> properties;

    public BuildingResult(final IXMLSceneConcreteViewBuilder builder, final V view, final List<BuildingResult> children) {
        this.builder = builder;
        this.view = view;
        this.children = children;
        properties = new HashMap<>();
    }

    /**
     * Only a String tag counts as an id, so a view tagged with any other type never matches.
     */
    private static String getId(final View view) {
        if (view == null) {
            return null;
        } else {
            final Object tag = view.getTag(XMLSceneGlobalConstants.XML_SCENE_VIEW_ID_TAG_KEY);
            return tag instanceof String ? (String) tag : null;
        }
    }

    public Collection<BuildingResult> findResultsById(final String id) {
        // A null id gives an empty list without walking the tree. The LinkedHashSet drops any
        // result reached twice but keeps the depth-first order.
        return id == null ? Collections.<BuildingResult>emptyList() : new LinkedHashSet<BuildingResult>(findResultsById(this, id));
    }

    private Collection<BuildingResult> findResultsById(final BuildingResult<V> buildingResult, final String id) {
        final Collection<BuildingResult> out = new LinkedList<>();
        if (id.equals(BuildingResult.getId(buildingResult.view))) {
            out.add(buildingResult);
        }
        // Each child runs the public search on itself, so its whole subtree is searched and its
        // matches come after the parent's own match. Example: a root and its second child, both
        // tagged "a", give [root, child].
        for (BuildingResult res : buildingResult.children) {
            if (res != null) {
                out.addAll(res.findResultsById(id));
            }
        }
        return out;
    }

    public Collection<IXMLSceneConcreteViewBuilder> findBuildersById(final String id) {
        final Collection<BuildingResult> results = findResultsById(id);
        final Collection<IXMLSceneConcreteViewBuilder> out = new ArrayList<>(results.size());
        for (final BuildingResult result : results) {
            out.add(result.builder);
        }
        return out;
    }
}
