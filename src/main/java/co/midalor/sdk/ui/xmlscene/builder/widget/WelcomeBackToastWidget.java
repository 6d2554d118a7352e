/*
 * Shows a short banner at the bottom of the screen in its own window, built from this widget's XML
 * and optionally styled by a CSSEngine. showWidget builds the view and fills its "toast-label"
 * text from the values given to setMessage. It wraps the view in a FrameLayout, adds the wrapper
 * to the WindowManager, and starts one animation that slides in, holds and slides out. The
 * animation listener removes the window when the animation ends. The isAnimating flag, shared by
 * showWidget, setMessage and that listener, refuses a new show while one is running.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import com.valrabex.cssengine.CSSEngine;

/**
 * 
 * This class is responsible for showing the WelcomeBackToastWidget
 *
 */
public class WelcomeBackToastWidget extends AbsPWidgetBuilder {
    public static final String PEGASUS_XML_TAG = "welcome-back-toast-widget";
    private static final String TAG = "WelcomeBackToastWidget";
    public static final String XML_RESOURCE_NAME = "WelcomeBackToastWidget.xml";
    public static final String CSS_RESOURCE_NAME = "WelcomeBackToastWidget.css";

    /**
     * Zero margin keeps the toast flush with the bottom edge set by the gravity.
     */
    private static final float VERTICAL_MARGIN = 0;

    /**
     * Hold time between sliding in and sliding out, clamped to at least 0 by its setter.
     */
    private long mPresentationDuration;
    /**
     * Length of each slide phase; unlike the presentation duration it is not clamped.
     */
    private long mAnimationDuration;
    private CSSEngine mCssEngine;

    private View currentToastView;
    private String message;
    /**
     * When true, the message is inserted into the label's existing text as a format argument
     * instead of replacing that text.
     */
    private boolean isUserName;
    /**
     * Set when a show starts. Cleared when the animation ends, or by setMessage when it receives a
     * different message.
     */
    private boolean isAnimating;

    public void setPresentationDuration(long inMiliseconds) {
        // A negative value becomes 0, which gives a slide in followed at once by a slide out.
        if (inMiliseconds < 0) {
            mPresentationDuration = 0;
        } else {
            mPresentationDuration = inMiliseconds;
        }
    }

    public void setAnimationDuration(long inMiliseconds) {
        mAnimationDuration = inMiliseconds;
    }

    private Animation getViewAnimation() {

        final TranslateAnimation translateIn = getViewTranslateInAnimation();

        // Example: a 300 ms animation and a 2000 ms presentation give a 2600 ms total and a slide
        // fraction of about 0.115.
        final long totalDuration = 2 * mAnimationDuration + mPresentationDuration;

        final float animationPercentage = (float) mAnimationDuration / (float) totalDuration;

        translateIn.setDuration(totalDuration);
        // Rises from 0 to 1 during the first slide fraction, holds at 1, then falls back to 0
        // during the last fraction. With a fraction of 0.115, input 0.05 maps to about 0.43, input
        // 0.5 maps to 1 and input 0.95 maps to about 0.43.
        translateIn.setInterpolator(new Interpolator() {

            @Override
            public float getInterpolation(float input) {
                float result = 1.0f;
                if (input <= animationPercentage) {
                    result = input / animationPercentage;
                } else if (input <= (1.0f - animationPercentage)) {
                    result = 1.0f;
                } else {
                    result = (1.0f - input) / animationPercentage;
                }
                return result;
            }
        });
        return translateIn;
    }

    private TranslateAnimation getViewTranslateInAnimation() {
        // X stays at 0. Y starts shifted down by the parent's full height and ends at the view's
        // own position, so an interpolated 0 means off the bottom edge and 1 means fully shown.
        final TranslateAnimation translateIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        // getViewAnimation overwrites this duration with the full in-hold-out total.
        translateIn.setDuration(mAnimationDuration);
        return translateIn;
    }

    /**
     * 
     * Creates the LayoutParams that will be used on the WindowManager for the current toast view
     * 
     * @param context
     *            - The context that will be used
     * @return the LayoutParams for the toast window
     */
    private WindowManager.LayoutParams createWindowManagerLayoutParams(Context context) {
        // Wrap-content TYPE_TOAST window that takes no focus and no touches, so input reaches
        // whatever lies beneath it. The screen is kept on while it shows, and the pixel format is
        // translucent.
        final WindowManager.LayoutParams outParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);

        outParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        outParams.packageName = context.getPackageName();
        outParams.verticalMargin = VERTICAL_MARGIN;

        outParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        return outParams;
    }

    /**
     * 
     * Getting the toast-label TextView from the result view and setting the toast message text on that TextView
     * 
     * @param resultView
     *            - The view with which we want to find the TextView
     */
    private void setupTextViewInsideWidget(View resultView) {
        // If no TextView has the XML id "toast-label", the text is left as the XML built it.
        View childView = XMLSceneUtils.findXMLViewById(resultView, "toast-label");

        if (childView instanceof TextView == false) {
            return;
        }

        TextView toastTextView = (TextView) childView;

        // Adds the text class and the no-suggestions flag to whatever input type is already set.
        toastTextView.setInputType(toastTextView.getInputType() | InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        toastTextView.setEllipsize(TextUtils.TruncateAt.END);

        // Example: label text "Welcome back %@!" with message "user1" becomes "Welcome back
        // user1!" once %@ is turned into the Java %s placeholder.
        if (isUserName == true) {
            String originalText = toastTextView.getText().toString();
            originalText = originalText.replace("%@", "%s");
            originalText = String.format(originalText, message);

            toastTextView.setText(originalText);
        } else {
            toastTextView.setText(message);
        }
    }

    /**
     * 
     * Creates the AnimationListener that will be used to remove the current toast view from the window (when the animation is finished)
     * 
     * @param windowManager
     *            - The window manager from which to remove the view
     * @param viewToRemove
     *            - The view to be removed from the specified window manager
     * @return the AnimationListener used to remove the view from the window
     */
    private Animation.AnimationListener createNewAnimationListener(final WindowManager windowManager, final View viewToRemove) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
                return;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                // Removes the FrameLayout wrapper handed in, which takes the whole toast window
                // off the screen.
                windowManager.removeView(viewToRemove);
            }
        };
    }

    /**
     * 
     * Creates a new WelcomeBackToastWidget using the specified context and displays it. If an animation is in progress, this does
     * nothing.
     * 
     * @param context
     *            - The context that will be used
     */
    public void showWidget(final Context context) {
        if (isAnimating) {
            return;
        }

        // The application context is used both to get the window service and to build the view.
        Context applicationContext = context.getApplicationContext();
        Object serviceHopefullyWindowManager = applicationContext.getSystemService(Context.WINDOW_SERVICE);
        // If the service is not a WindowManager, nothing is shown.
        if (serviceHopefullyWindowManager instanceof WindowManager) {
            WindowManager windowManager = (WindowManager) serviceHopefullyWindowManager;

            WindowManager.LayoutParams inViewLayoutParams = createWindowManagerLayoutParams(applicationContext);

            currentToastView = createNewView(applicationContext);

            if (currentToastView != null) {
                if (mCssEngine != null) {
                    mCssEngine.applyToHierarchy(currentToastView);
                }

                setupTextViewInsideWidget(currentToastView);

                FrameLayout wrap = new FrameLayout(applicationContext);
                // The slide offsets are relative to the parent, so they are measured against this
                // wrapper, and the slide distance is the wrapper's height.
                wrap.addView(currentToastView);

                windowManager.addView(wrap, inViewLayoutParams);
                // Set before the animation starts, so a showWidget call that arrives in between is
                // rejected.
                isAnimating = true;
                Animation animationForView = getViewAnimation();

                animationForView.setAnimationListener(createNewAnimationListener(windowManager, wrap));
                currentToastView.startAnimation(animationForView);
            }
            // Called whenever a WindowManager was found, even if no view could be built.
            resetPreviousBuildingResult();
        }

    }

    public void dismissWidget() {
        if (currentToastView != null) {
            // Does nothing until showWidget has built a view.
            currentToastView.clearAnimation();
        }
    }

    public void setMessage(String message, boolean isUserName) {
        if (isAnimating) {
            // A different message clears isAnimating, so the next showWidget can start while the
            // current toast is still up. The same message keeps the block in place.
            if (message.equals(this.message) == false) {
                isAnimating = false;
            }
        }
        this.message = message;
        this.isUserName = isUserName;
    }

    public void setCssEngine(CSSEngine engine) {
        mCssEngine = engine;
    }
}
