/*
 * Contract for arranging a root view's children from their build results, or null.
 */
package co.midalor.xmlscene.view.layout;

import android.view.View;

import co.midalor.xmlscene.view.BuildingResult;

import java.util.List;

public interface IViewLayoutStrategy {
    void apply(View rootView, List<BuildingResult> childrenBuildResults);
}
