/*
 * Tests how children are placed by a `layout=` strategy and how an autoresizing mask changes their
 * layout params. Each test builds a small scene through `TestAssets` at unit scale, so each
 * expected number can be worked out from the attribute values. `build` stores the result and its
 * root view in fields, and `params` and the test bodies read those fields, so `build` must run
 * first in every test. The autoresizing tests call `layout` twice, or call the listener directly,
 * so that a change in the parent's bounds reaches the mask.
 */
package co.midalor.xmlscene;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.midalor.xmlscene.attr.autoresize_mask.AutoresizingMask;
import co.midalor.xmlscene.attr.autoresize_mask.OnAutoresizeLayoutListener;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Children laid out by a layout= strategy and by an autoresizing mask. */
@RunWith(RobolectricTestRunner.class)
public class LayoutStrategyTest {

    /**
     * Robolectric's application context, used both to build the views and to create a plain view
     * by hand.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept after `build` so the last test can look up a built element's builder with
     * `findResultsById`.
     */
    private BuildingResult scene;
    private View root;

    @Before
    public void setUp() {
        // The scale is static state in `XMLSceneUtils` and shared by every test. Fixing it here
        // makes one scene unit equal one pixel.
        TestAssets.useUnitScale();
    }

    @After
    public void tearDown() {
        // Clears the fixed scale height that `setUp` set. `scaleMode` stays `FIXED`.
        TestAssets.resetScale();
    }

    /**
     * Wraps `body` in a 320×200 scene registered as `Main.xml`, builds it from the root with no
     * parent, and keeps both the result and its view.
     */
    private void build(String body) {
        scene = new TestAssets().scene("Main.xml", "<scene size='{320,200}'>" + body + "</scene>")
                .build(context, "Main.xml");
        root = scene.view;
    }

    private PCustomLayout.LayoutParams params(String id) {
        // The cast holds only for children of a `PCustomLayout`. A child of a `linearLayout` has
        // `LinearLayout.LayoutParams` and is read directly instead.
        return (PCustomLayout.LayoutParams) XMLSceneUtils.findXMLViewById(root, id).getLayoutParams();
    }

    @Test
    public void linearAndCenterStrategiesPlaceTheChildren() {
        build("<view id='column' size='{320,200}' layout='linear vertical 8'>"
                + "<view id='a' size='{100,50}'/><view id='b' size='{100,30}'/><view id='c' size='{100,10}'/></view>"
                + "<view id='row' size='{320,40}' layout='center horizontal'>"
                + "<view id='d' size='{20,20}'/></view>");

        // each top is the previous top plus its height plus the gap
        assertEquals(8, params("a").topMargin);
        // 8 (first gap) + 50 (height of a) + 8 = 66.
        assertEquals(66, params("b").topMargin);
        // 66 + 30 (height of b) + 8 = 104.
        assertEquals(104, params("c").topMargin);
        ViewGroup column = (ViewGroup) XMLSceneUtils.findXMLViewById(root, "column");
        // The strategy only moves the children. All three are still there.
        assertEquals(3, column.getChildCount());

        // centring across a horizontal row: the rest of the linear rule still applies
        assertEquals(RelativeLayout.TRUE, params("d").getRule(RelativeLayout.CENTER_VERTICAL));
        // `d` is the first child and the strategy names no gap, so its left margin stays 0.
        assertEquals(0, params("d").leftMargin);
    }

    @Test
    public void aLinearLayoutTakesTheOrientationAndTheGap() {
        build("<linearLayout id='row' size='{320,40}' layout='linear horizontal 7'>"
                + "<view size='{20,20}'/><view id='b' size='{20,20}'/></linearLayout>");

        LinearLayout row = (LinearLayout) XMLSceneUtils.findXMLViewById(root, "row");
        // The orientation word is applied to the `LinearLayout` itself.
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        // The `LinearLayout` stacks its children itself, so `b` gets only the gap of 7 as its
        // margin. Contrast the absolute top margins (8, 66, 104) in the custom layout above.
        assertEquals(7, ((LinearLayout.LayoutParams) XMLSceneUtils.findXMLViewById(root, "b").getLayoutParams()).leftMargin);
    }

    @Test
    public void autoresizingMaskFollowsTheParentsSize() {
        build("<view id='parent' size='{320,200}'>"
                + "<view id='wide' size='{100,50}' autoresizingMask='FlexibleWidth'/>"
                + "<view id='pinned' frame='{{20,10},{100,50}}' autoresizingMask='FlexibleLeftMargin'/></view>");
        View parent = XMLSceneUtils.findXMLViewById(root, "parent");

        // The first layout sets the parent's bounds at 320 px, so the next one reports a change
        // from 320 to 480.
        parent.layout(0, 0, 320, 200);
        parent.layout(0, 0, 480, 200);

        // 160 px wider: the flexible width takes it all, the flexible left margin keeps the right one
        assertEquals(260, params("wide").width);
        // 20 + 160 = 180. The left margin takes all the growth, so the right margin stays 320 − 20
        // − 100 = 200.
        assertEquals(180, params("pinned").leftMargin);
        // Only the left margin is flexible, so the width stays 100.
        assertEquals(100, params("pinned").width);
    }

    @Test
    public void autoresizingKeepsAWrapContentSizeAndSizesAViewWithoutMarginsOnce() {
        // The label has no size, so it is sized by its text.
        build("<view id='parent' size='{320,200}'>"
                + "<label id='free' text='L' autoresizingMask='FlexibleLeftMargin FlexibleTopMargin'/></view>");
        View parent = XMLSceneUtils.findXMLViewById(root, "parent");

        parent.layout(0, 0, 320, 200);
        // Grows the parent by 160 px in width and 100 px in height.
        parent.layout(0, 0, 480, 300);

        // a label sized by its text stays so
        ViewGroup.LayoutParams label = XMLSceneUtils.findXMLViewById(root, "free").getLayoutParams();
        // The mask leaves a `WRAP_CONTENT` width alone even though the margins may move.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, label.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, label.height);

        // a view without margin params takes the growth into its size, once over two layouts
        View plain = new View(context);
        // Plain `ViewGroup.LayoutParams` have no margins, so flexible margins have nothing to
        // move.
        plain.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
        // The listener needs a `BuildingResult`. This one reuses the label's builder but wraps the
        // plain view.
        BuildingResult free = (BuildingResult) scene.findResultsById("free").iterator().next();
        // Sets all four margin flags and neither size flag.
        OnAutoresizeLayoutListener listener = new OnAutoresizeLayoutListener(
                new BuildingResult(free.builder, plain, Collections.<BuildingResult>emptyList()),
                AutoresizingMask.FlexibleLeftMargin.maskFlag | AutoresizingMask.FlexibleRightMargin.maskFlag
                        | AutoresizingMask.FlexibleTopMargin.maskFlag | AutoresizingMask.FlexibleBottomMargin.maskFlag);
        // The parent goes from 320×200 to 480×300: +160 and +100.
        listener.onLayoutChange(parent, 0, 0, 480, 300, 0, 0, 320, 200);
        // This call reports another 100 px of height growth. The height still ends at 150, not
        // 250, so the growth is taken on once.
        listener.onLayoutChange(parent, 0, 0, 480, 300, 0, 0, 480, 200);
        // 100 + 160 = 260.
        assertEquals(260, plain.getLayoutParams().width);
        // 50 + 100 = 150.
        assertEquals(150, plain.getLayoutParams().height);
    }
}
