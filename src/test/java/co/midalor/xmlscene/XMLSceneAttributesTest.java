/*
 * Tests how scene attributes reach the Android views they affect: frames and positions, text
 * shadows, line limits, insets, included files, state images, keyboard types and border images. It
 * also covers values that cannot be parsed. Each test hands its own `TestAssets` to `build`, so
 * images and included scenes are registered before the scene is parsed. `build` stores the root in
 * a field that `find` searches, so it runs before any lookup. The scene is 320×460 at unit scale,
 * so positions and sizes are checked as exact pixels.
 */
package co.midalor.xmlscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Scene attributes applied to what they name (scene units are pixels here). */
@RunWith(RobolectricTestRunner.class)
public class XMLSceneAttributesTest {

    /**
     * Robolectric's application context used for each build.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The root of the last scene built. `find` searches only this tree.
     */
    private View root;

    @Before
    public void setUp() {
        // Scene units become pixels for the exact comparisons below.
        TestAssets.useUnitScale();
    }

    @After
    public void tearDown() {
        // Clears the fixed scale height set in `setUp`.
        TestAssets.resetScale();
    }

    /**
     * Registers the body as `Main.xml` in the given assets, which may already hold images and
     * other scenes, then builds it.
     */
    private View build(String body, TestAssets assets) {
        root = assets.scene("Main.xml", "<scene size='{320,460}'>" + body + "</scene>").build(context, "Main.xml").view;
        return root;
    }

    private View find(String id) {
        return XMLSceneUtils.findXMLViewById(root, id);
    }

    /**
     * Holds only for children of a `PCustomLayout`, which every element checked here is.
     */
    private static PCustomLayout.LayoutParams params(View view) {
        return (PCustomLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void attributesReachTheirViews() {
        // A blank 2×2 bitmap. Only its identity is checked, not its pixels.
        Bitmap dot = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // `Part.xml` has an `imageview` as its root, and `Box.xml` has a view with one labelled
        // child. Both are included below through `xmlFile`.
        TestAssets assets = new TestAssets()
                .scene("Part.xml", "<imageview image='dot.png'/>")
                .scene("Box.xml", "<view><label id='boxLabel' text='Box'/></view>")
                .image("dot.png", dot);
        // Seven elements, one per attribute group checked below.
        build("<view id='framed' frame='{{10,20},{100,50}}'/>"
                + "<view id='far' size='{100,50}' origin='{@10,50%}'/>"
                + "<label id='shadow' text='S' shadowOffset='{2,3}' shadowColor='red'/>"
                + "<label id='lines' text='L' numberOfLines='2'/>"
                + "<button id='insets' text='B' titleEdgeInsets='{1,2,3,4}'/>"
                + "<view id='included' xmlFile='Part.xml' frame='{{5,6},{50,40}}'/>"
                + "<view id='box' xmlFile='Box.xml'/>", assets);

        PCustomLayout.LayoutParams framed = params(find("framed"));
        // In `{{10,20},{100,50}}` the origin comes first and the size second.
        assertEquals(100, framed.width);
        assertEquals(50, framed.height);
        assertEquals(10, framed.leftMargin);
        // The origin becomes the left and top margins, 10 and 20.
        assertEquals(20, framed.topMargin);

        // "@10": 10 from the parent's right edge (320 - 10 - 100); "50%": half of 460
        assertEquals(210, params(find("far")).leftMargin);
        // 460 × 50% = 230.
        assertEquals(230, params(find("far")).topMargin);

        TextView shadow = (TextView) find("shadow");
        // The two numbers in `{2,3}` become the horizontal and vertical shadow offsets.
        assertEquals(2f, shadow.getShadowDx(), 0f);
        assertEquals(3f, shadow.getShadowDy(), 0f);
        assertEquals(Color.RED, shadow.getShadowColor());
        // `numberOfLines` becomes the text view's maximum line count.
        assertEquals(2, ((TextView) find("lines")).getMaxLines());

        Button insets = (Button) find("insets");
        // `{1,2,3,4}` is read as top, left, bottom, right and applied as the button's padding.
        assertEquals(1, insets.getPaddingTop());
        assertEquals(2, insets.getPaddingLeft());
        assertEquals(3, insets.getPaddingBottom());
        assertEquals(4, insets.getPaddingRight());

        // the element takes the included root's tag, attributes and children, and keeps its own
        View included = find("included");
        // The included root's tag `imageview` replaces the element's own `view`.
        assertTrue(included instanceof ImageView);
        assertEquals(50, params(included).width);
        // The element's own frame `{{5,6},{50,40}}` still applies: width 50, top margin 6.
        assertEquals(6, params(included).topMargin);
        // The image arrives wrapped in a state list. The same bitmap object is in its first state,
        // not a copy.
        StateListDrawable image = (StateListDrawable) ((ImageView) included).getDrawable();
        assertSame(dot, ((BitmapDrawable) image.getStateDrawable(0)).getBitmap());
        // The included root's children are added under the including element itself.
        assertSame(find("box"), find("boxLabel").getParent());
    }

    @Test
    public void theSelectedImageShowsWhileTheViewIsSelected() {
        // Two distinct bitmaps, so the identity checks can tell which image is showing.
        Bitmap plain = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Bitmap selected = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        build("<imageview id='icon' image='plain.png' image_selected='selected.png'/>",
                new TestAssets().image("plain.png", plain).image("selected.png", selected));

        ImageView icon = (ImageView) find("icon");
        // Selecting the view switches the state list to the `image_selected` bitmap.
        icon.setSelected(true);
        assertSame(selected, shown(icon));
        icon.setSelected(false);
        // Deselecting it returns to the plain image.
        assertSame(plain, shown(icon));
    }

    @Test
    public void aKeyboardTypeReplacesTheTextFieldsInputClass() {
        // `number-pad` sets the field's input type.
        build("<textfield id='pin' keyboardType='number-pad'/>", new TestAssets());

        int inputType = ((TextView) find("pin")).getInputType();
        // Only the class bits are compared, so other flags don't affect the check.
        assertEquals(InputType.TYPE_CLASS_NUMBER, inputType & InputType.TYPE_MASK_CLASS);
        // The signed-number flag is set as well.
        assertEquals(InputType.TYPE_NUMBER_FLAG_SIGNED, inputType & InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    /** The bitmap an image view draws now, through nested state lists. */
    private static Bitmap shown(ImageView view) {
        // The image may be a state list nested inside another one, so the loop follows the current
        // drawable down until it is no longer a state list.
        Drawable drawable = view.getDrawable();
        while (drawable instanceof StateListDrawable) {
            drawable = drawable.getCurrent();
        }
        // Fails with a cast error if the innermost drawable is not a bitmap.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /** Native graphics, so that the marks PBorderImageAttribute draws are real pixels. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void borderImageStretchesInsideTheEdgeInsets() {
        // A solid 10×10 border image.
        Bitmap border = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        border.eraseColor(Color.RED);
        // `{3,2,3,4}` is read as top, left, bottom, right.
        build("<border-view id='border' size='{50,50}' borderImage='border.png' edgeInsets='{3,2,3,4}'/>",
                new TestAssets().image("border.png", border));

        View view = find("border");
        NinePatchDrawable background = (NinePatchDrawable) view.getBackground();
        // The nine-patch keeps the image's own width of 10 rather than the view's 50.
        assertEquals(10, background.getIntrinsicWidth());
        Rect padding = new Rect();
        background.getPadding(padding);
        // `Rect(left 2, top 3, right 4, bottom 3)` is the insets `{3,2,3,4}` reordered.
        assertEquals(new Rect(2, 3, 4, 3), padding);
        // The view takes its padding from the nine-patch padding.
        assertEquals(2, view.getPaddingLeft());
    }

    @Test
    public void refusedAndUnknownValuesAreHandledAsTheCodeDoes() {
        // One unparsable frame, one bad offset part, one offset without a color and one missing
        // include. The `unknownAttr` causes no failure.
        build("<view id='noFrame' frame='nonsense' size='{30,40}' unknownAttr='1'/>"
                + "<label id='badOffset' shadowColor='blue' shadowOffset='{x,1}'/>"
                + "<label id='noColor' shadowOffset='{2,3}'/>"
                + "<view id='missingFile' xmlFile='Missing.xml' size='{30,40}'/>", new TestAssets());

        // an unparsable frame does nothing: the size attribute alone decides, no margins
        PCustomLayout.LayoutParams noFrame = params(find("noFrame"));
        // `size` gives the width of 30.
        assertEquals(30, noFrame.width);
        // `frame` is ignored, so no margin is set.
        assertEquals(0, noFrame.leftMargin);

        // an unparsable offset part becomes 0; the offset works before or after the color
        TextView badOffset = (TextView) find("badOffset");
        // The part `x` becomes 0.
        assertEquals(0f, badOffset.getShadowDx(), 0f);
        // The part `1` is kept.
        assertEquals(1f, badOffset.getShadowDy(), 0f);
        // The color was written before the offset and is still applied.
        assertEquals(Color.BLUE, badOffset.getShadowColor());
        // an offset without a shadow color draws no shadow
        assertEquals(0f, ((TextView) find("noColor")).getShadowRadius(), 0f);

        // a file the assets context cannot give leaves the element as written
        View missing = find("missingFile");
        // The element stays the `PCustomLayout` its tag gives.
        assertTrue(missing instanceof ViewGroup);
        // Its own size of `{30,40}` still applies.
        assertEquals(40, params(missing).height);
        // No included children are added.
        assertEquals(0, ((ViewGroup) missing).getChildCount());
    }
}
