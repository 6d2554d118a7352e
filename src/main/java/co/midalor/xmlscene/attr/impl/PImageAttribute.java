/*
 * Loads an image through the assets context and places it by view type: as an ImageView's image,
 * as a TextView's left compound drawable, or as a ProgressBar's indeterminate drawable, possibly
 * animated from numbered frames. apply(Context, builder) captures the assets context and must run
 * before apply(BuildingResult), which otherwise does nothing. Images are stored in a
 * StateListDrawable under getState(), which subclasses override so that images for several states
 * can stack on one view.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.ui.view.PProgressBar;
import co.midalor.xmlscene.util.Files;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Attribute describes view image (ImageView), image left of the label (TextView)
 * and animation frames of a progress bar
 * "userBarPortraitBarPackPortrait.png"
 */
public class PImageAttribute implements IXMLSceneAttribute {
    private static final String animationDrawableNumberSeparator = "_";
    private static final String extensionSeparator = ".";
    private static final String ninePatchExtension = ".9";

    private String imageUri;
    /**
     * The wildcard state matches every view state.
     */
    private int[] state = StateSet.WILD_CARD;

    /**
     * Taken from the builder in apply(Context, builder).
     */
    private IAssetsContext assetsContext;

    public void setupValue(String value) {
        this.imageUri = value;
    }

    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null && buildingResult.view != null && assetsContext != null) {
            if (!TextUtils.isEmpty(imageUri)) {
                // The bitmap may be null. For a ProgressBar a null bitmap does not stop the
                // numbered-frame search.
                setImage(buildingResult.view, assetsContext.getImage(buildingResult.view.getContext(), imageUri));
            }
        }
    }


    /**
     * Views that are none of the three types are left unchanged.
     */
    private void setImage(View view, Bitmap bitmap) {
        BitmapDrawable bitmapDrawable = null;
        if (bitmap != null) {
            bitmapDrawable = new BitmapDrawable(view.getContext().getResources(), bitmap);
        }
        if (view instanceof ImageView) {
            setupView((ImageView) view, bitmapDrawable);
        }
        else if (view instanceof TextView) {
            setupView((TextView) view, bitmapDrawable);
        }
        else if (view instanceof ProgressBar) {
            setupView((ProgressBar) view, bitmapDrawable);
        }
    }

    private void setupView(ProgressBar progressBar, BitmapDrawable bitmapDrawable) {
        File file = new File(imageUri);
        String nameWithExt = file.getName();
        // The directory is everything before the last separator, so "spin.png" gives an empty
        // directory and no path prefix.
        int i = imageUri.lastIndexOf(File.separator);
        String dir = i < 0 ? "" : imageUri.substring(0, i);
        String nameWithoutExt = Files.getNameWithoutExtension(nameWithExt);
        String ext = "";
        if (!nameWithoutExt.equals(ext)) {
            ext = Files.getFileExtension(nameWithExt);
            if (!TextUtils.isEmpty(ext)) {
                ext = extensionSeparator + ext;
            }
        }
        // Keeps ".9" in the suffix. For example, if Files splits "anim/spin.9.png" into "spin.9"
        // and "png", ext becomes ".9.png" and the frames looked up are anim/spin_1.9.png,
        // anim/spin_2.9.png and so on.
        if (nameWithoutExt.endsWith(ninePatchExtension)) {
            ext = ninePatchExtension + ext;
            nameWithoutExt = Files.getNameWithoutExtension(nameWithoutExt);
        }
        // Numbering starts at 1, and the unnumbered image itself is never a frame.
        int index = 1;
        Bitmap animationItem;
        List<Drawable> androidAnimationItems = new ArrayList<Drawable>();
        if (assetsContext != null) {
            // frames are loaded as name_1, name_2, ... until one is missing
            while ((animationItem = assetsContext.getImage(progressBar.getContext(), createAnimationDrawableFilePath(dir, nameWithoutExt, ext, index))) != null) {
                androidAnimationItems.add(new BitmapDrawable(animationItem));
                index++;
            }
        }
        // Total cycle time in milliseconds, unless a PProgressBar supplies its own.
        float animationDuration = 2000;
        if (progressBar instanceof PProgressBar) {
            animationDuration = ((PProgressBar) progressBar).getAnimationDuration();
        }
        if (androidAnimationItems.size() > 0) {
            AnimationDrawable animation = new AnimationDrawable();
            // Per-frame duration in milliseconds, truncated: 2000 over 3 frames gives 666 each, so
            // one cycle takes 1998.
            int framesCount = Float.valueOf(animationDuration / (float) androidAnimationItems.size()).intValue();
            for (Drawable androidAnimationItem : androidAnimationItems) {
                animation.addFrame(androidAnimationItem, framesCount);
            }
            animation.setOneShot(false);
            progressBar.setIndeterminateDrawable(animation);
        } else {
            // With no numbered frames, the single image (possibly null) becomes the static
            // indeterminate drawable.
            progressBar.setIndeterminateDrawable(bitmapDrawable);
        }
    }

    /**
     * Builds dir/name_i + ext, for example "anim", "spin", ".png" and 2 give "anim/spin_2.png",
     * with no prefix when dir is empty.
     */
    private static String createAnimationDrawableFilePath(String dir, String nameWithoutExt, String ext, int i) {
        StringBuilder pathBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(dir)) {
            pathBuilder.append(dir).append(File.separator);
        }
        pathBuilder.append(nameWithoutExt);
        pathBuilder.append(animationDrawableNumberSeparator);
        pathBuilder.append(Integer.toString(i));
        if (!TextUtils.isEmpty(ext)) {
            pathBuilder.append(ext);
        }
        return pathBuilder.toString();
    }


    private void setupView(ImageView imageView, Drawable newDrawable) {
        imageView.setImageDrawable(getDrawableState(imageView.getDrawable(), newDrawable));
    }

    private void setupView(TextView textView, Drawable newDrawable) {
        // Only the left slot (index 0) is replaced, and the other three are passed back unchanged.
        Drawable[] drawables = textView.getCompoundDrawables();
        Drawable leftDrawable = drawables[0];
        drawables[0] = getDrawableState(leftDrawable, newDrawable);
        if (drawables[0] != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size here.
            drawables[0].setBounds(0, 0, drawables[0].getIntrinsicWidth(), drawables[0].getIntrinsicHeight());
        }
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * An existing StateListDrawable is extended in place when the new image uses the wildcard
     * state. Otherwise a new StateListDrawable tries the new state first and falls back to the
     * current drawable, if any. Because StateListDrawable picks the first matching state, a
     * wildcard added earlier hides states added after it.
     */
    private Drawable getDrawableState(Drawable currentDrawable, Drawable newDrawable) {

        StateListDrawable drawableList;
        boolean wildCard = StateSet.isWildCard(getState());
        // For example, an ImageView holding a plain bitmap that gets a wildcard image ends up with
        // a new list holding only the new image, so the old one is dropped. A selected-state image
        // instead gives [selected: new, wildcard: old].
        if (currentDrawable instanceof StateListDrawable && wildCard) {
            drawableList = (StateListDrawable) currentDrawable;
            drawableList.addState(getState(), newDrawable);
        }
        else {
            drawableList = new StateListDrawable();
            drawableList.addState(getState(), newDrawable);
            if (currentDrawable != null && !wildCard) {
                drawableList.addState(StateSet.WILD_CARD, currentDrawable);
            }
        }
        return drawableList;
    }

    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
        // Kept for apply(BuildingResult), which runs later.
        assetsContext = pegasusViewBuilder.getAssetsContext();
    }

    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }

    /**
     * Subclasses override this to register their image under another state.
     */
    protected int[] getState() {
        return state;
    }

}
