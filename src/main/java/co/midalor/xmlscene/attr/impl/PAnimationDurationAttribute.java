/*
 * Reads an animation duration given in seconds, stores it in milliseconds and applies it to
 * progress bars once they are built. Custom PProgressBar instances receive the duration directly.
 * Any progress bar whose indeterminate drawable is an AnimationDrawable gets that drawable rebuilt
 * with the duration spread evenly over its frames. Only apply(BuildingResult) does work; the
 * build-time hooks are empty.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.widget.ProgressBar;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.ui.view.PProgressBar;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Specified animation duration (in seconds) for animation component.
 */
public class PAnimationDurationAttribute implements IXMLSceneAttribute {

    public static final int DEFAULT_ANIMATION_DURATION = 0;

    protected float animationDuration = DEFAULT_ANIMATION_DURATION;

    @Override
    public void setupValue(String value) {
        if (TextUtils.isEmpty(value)) {
            animationDuration = DEFAULT_ANIMATION_DURATION;
        } else {
            try {
                // Seconds become milliseconds, so "1.5" gives 1500; empty or unparseable input
                // falls back to 0.
                animationDuration = Float.valueOf(value) * 1000;
            } catch (NumberFormatException e) {
                animationDuration = DEFAULT_ANIMATION_DURATION;
            }
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {

    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null) {
            if (buildingResult.view instanceof ProgressBar) {
                apply((ProgressBar) buildingResult.view);
            }
        }
    }

    private void apply(ProgressBar progressBar) {

        // Both branches can run for the same view: a PProgressBar with an AnimationDrawable gets
        // the duration and also a rebuilt drawable.
        if (progressBar instanceof PProgressBar) {
            ((PProgressBar) progressBar).setAnimationDuration(animationDuration);
        }

        //if progress bar job is done via drawable
        if (progressBar.getIndeterminateDrawable() instanceof AnimationDrawable) {
            AnimationDrawable oldDrawable = (AnimationDrawable) progressBar.getIndeterminateDrawable();

            AnimationDrawable drawable = new AnimationDrawable();
            // The rebuilt animation loops instead of stopping after the last frame.
            drawable.setOneShot(false);

            int numberOfFrames = oldDrawable.getNumberOfFrames();
            // Per-frame time is truncated to int, so 1500 ms over 4 frames gives 375 each; with no
            // frames the loop adds nothing.
            int durationPerFrame = Float.valueOf(animationDuration / numberOfFrames).intValue();
            for (int i = 0; i < numberOfFrames; i++) {
                drawable.addFrame(oldDrawable.getFrame(i), durationPerFrame);
            }
            progressBar.setIndeterminateDrawable(drawable);
        }
    }
}
