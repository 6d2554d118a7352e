/*
 * Turns a border bitmap into a stretchable nine-patch background for the built view. setupValue
 * keeps the asset path, apply(Context, builder) loads the bitmap through the builder's assets
 * context, and apply(BuildingResult) then installs the background. That last call does nothing
 * unless the load ran first and found the image. Stretch insets come from the concrete builder
 * when it implements PEdgeInsetsAttribute.IEdgeInsetsProvider, which is where PEdgeInsetsAttribute
 * puts them in onPreBuildView.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import ua.anatolii.graphics.ninepatch.NinePatchChunk;

/**
 * Attribute describes view border image. It has resizable parts like a 9-patch image.
 * In Android a 9-patch image will be created. This attribute must be applied as last attribute otherwise view background may be overwritten.
 * <p/>
 * "borderImage" : "borderImages/whiteBorder.png"
 * "edgeInsets" : "{3, 3, 3, 3}"
 */
public class PBorderImageAttribute implements IXMLSceneAttribute {
    /**
     * Shared paints for the one-pixel marker row and column: black marks a stretchable pixel,
     * transparent marks a fixed one.
     */
    private static final Paint paintBlack = new Paint();
    private static final Paint paintTransparent = new Paint();

    static {
        paintBlack.setColor(Color.BLACK);
        // A new Paint is anti-aliased on recent platforms, which blurs each one-pixel mark over four pixels.
        paintBlack.setAntiAlias(false);
        paintBlack.setStrokeWidth(1);
        // Under the default blending, a fully transparent point leaves the target pixel as the new
        // bitmap created it.
        paintTransparent.setColor(Color.TRANSPARENT);
        paintTransparent.setStrokeWidth(1);
    }

    private String imagePath;
    /**
     * Null until apply(Context, builder) loads it, and still null if there is no assets context or
     * the asset lookup returns null.
     */
    private Bitmap borderImage;

    public void setupValue(String value) {
        this.imagePath = value;
    }

    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null && buildingResult.view != null) {
            if (borderImage != null) {
                Rect edgeInsets = null;

                // Builders that do not provide insets leave this null, and applyBorderImage then
                // treats every inset as zero, so the whole image stretches.
                if (buildingResult.builder instanceof PEdgeInsetsAttribute.IEdgeInsetsProvider) {
                    edgeInsets = ((PEdgeInsetsAttribute.IEdgeInsetsProvider) buildingResult.builder).getEdgeInsets();
                }

                applyBorderImage(buildingResult.view, borderImage, edgeInsets);
            }
        }
    }

    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
        IAssetsContext assetsContext = pegasusViewBuilder.getAssetsContext();
        if (assetsContext != null) {
            borderImage = assetsContext.getImage(context, imagePath);
        }
    }

    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {

    }

    private static void applyBorderImage(View borderView, Bitmap borderImage, Rect edgeInsets) {
        if (edgeInsets == null) {
            edgeInsets = new Rect();
        }

        // Two pixels wider and taller, so a one-pixel frame around the image can hold the
        // nine-patch markers.
        Bitmap ninePatch = Bitmap.createBitmap(borderImage.getWidth() + 2, borderImage.getHeight() + 2, Bitmap.Config.ARGB_8888);

        // Marker ranges are half-open and shifted by the frame pixel. For a 20-pixel-wide image
        // with left 3 and right 3, the bitmap is 22 wide, xStart is 4 and xStop is 18, so 14
        // columns are black. If the insets reach the image size, start is not below stop and
        // nothing is marked.
        int xStart = edgeInsets.left + 1;
        int xStop = ninePatch.getWidth() - edgeInsets.right - 1;
        int yStart = edgeInsets.top + 1;
        int yStop = ninePatch.getHeight() - edgeInsets.bottom - 1;

        Canvas canvas = new Canvas(ninePatch);
        setupXStretchArea(canvas, xStart, xStop);
        setupYStretchArea(canvas, yStart, yStop);

        // The destination is the same size as the source, so the image is copied unscaled, one
        // pixel in from each edge.
        canvas.drawBitmap(borderImage, null, new Rect(1, 1, ninePatch.getWidth() - 1, ninePatch.getHeight() - 1), null);
        canvas.save();

        // Passes the marked bitmap to NinePatchChunk to build the drawable and sets it as the
        // view's background through AttrUtil.
        AttrUtil.setViewBackground(borderView, NinePatchChunk.create9PatchDrawable(borderView.getContext().getResources(), ninePatch, null));
    }

    /**
     * Marks the left column. Rows in [yStart, yStop) are drawn black and every other row,
     * including the corner, is left transparent.
     */
    private static void setupYStretchArea(Canvas ninePatch, int yStart, int yStop){
        for (int i = 0; i < ninePatch.getHeight(); i++) {
            if (i >= yStart && i < yStop) {
                ninePatch.drawPoint(0, i, paintBlack);
            }
            else {
                ninePatch.drawPoint(0, i, paintTransparent);
            }
        }
    }

    /**
     * Marks the top row the same way, using columns in [xStart, xStop).
     */
    private static void setupXStretchArea(Canvas ninePatch, int xStart, int xStop){
        for (int i = 0; i < ninePatch.getWidth(); i++) {
            if (i >= xStart && i < xStop) {
                ninePatch.drawPoint(i, 0, paintBlack);
            }
            else {
                ninePatch.drawPoint(i, 0, paintTransparent);
            }
        }
    }
}
