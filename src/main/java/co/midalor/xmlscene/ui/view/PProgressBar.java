/*
 * Android ProgressBar subclass that adds a stored float, animationDuration, which starts at 2000
 * and changes only through setAnimationDuration. Each constructor passes its arguments straight to
 * ProgressBar.
 */
package co.midalor.xmlscene.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class PProgressBar extends ProgressBar {

    private float animationDuration = 2000;

    public PProgressBar(Context context) {
        super(context);
    }

    public PProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(float animationDuration) {
        this.animationDuration = animationDuration;
    }
}
