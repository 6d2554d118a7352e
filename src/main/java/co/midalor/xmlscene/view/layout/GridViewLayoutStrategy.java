/*
 * Layout strategy that accepts an attribute string and ignores it; applying it leaves the root and
 * its children exactly as built.
 */
package co.midalor.xmlscene.view.layout;

import android.view.View;

import co.midalor.xmlscene.view.BuildingResult;

import java.util.List;

public class GridViewLayoutStrategy implements IViewLayoutStrategy {

    public GridViewLayoutStrategy(String attributes) {
    }

    @Override
    public void apply(View rootView, List<BuildingResult> childrenBuildResults) {
    }
}
