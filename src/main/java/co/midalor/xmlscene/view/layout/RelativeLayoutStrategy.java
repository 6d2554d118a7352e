package co.midalor.xmlscene.view.layout;

import android.view.View;

import co.midalor.xmlscene.view.BuildingResult;

import java.util.List;

public class RelativeLayoutStrategy implements IViewLayoutStrategy {

    public RelativeLayoutStrategy(String attributes) {
    }

    @Override
    public void apply(View rootView, List<BuildingResult> childrenBuildResults) {
    }
}
