/*
 * Loads a bitmap through the builder's IAssetsContext and sets it as the view's background, using
 * a nine-patch drawable when the bitmap carries a valid chunk. apply(Context, XMLSceneViewBuilder)
 * must run before apply(BuildingResult): it stores the assets context, and without it the second
 * call does nothing.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Sets a view background from an image loaded through the assets context.
 * Nine-patch images are supported.
 */
public class PBackgroundImageAttribute implements IXMLSceneAttribute {

    private IAssetsContext assetsContext;

    private String imagePath;

    @Override
    public void setupValue(String value) {
        // Stored as given; an empty or null path makes apply skip the view.
        this.imagePath = value;
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null && buildingResult.view != null && assetsContext != null && !TextUtils.isEmpty(imagePath)) {
            Context context = buildingResult.view.getContext();
            Bitmap image = assetsContext.getImage(context, imagePath);
            Drawable drawable = null;
            if (image != null) {
                byte[] chunk = image.getNinePatchChunk();
                if (NinePatch.isNinePatchChunk(chunk)) {
                    // The empty Rect gives the nine-patch zero padding.
                    drawable = new NinePatchDrawable(context.getResources(), image, chunk, new Rect(), null);
                }
            }
            // Bitmaps without a valid chunk, and a failed load that returned null, both fall
            // through to a plain BitmapDrawable that is still set as the background.
            if (drawable == null) {
                drawable = new BitmapDrawable(context.getResources(), image);
            }
            AttrUtil.setViewBackground(buildingResult.view, drawable);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
        this.assetsContext = pegasusViewBuilder.getAssetsContext();
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }
}
