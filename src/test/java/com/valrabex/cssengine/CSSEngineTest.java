/*
 * Tests that CSS text is parsed through a CSSAssetsContext and applied to Android view trees under
 * Robolectric. Each test puts a sheet into the in-memory Sheets map through engineWith, which also
 * makes that map the engine's static assets context, then loads the sheet by name. Views carry
 * their selectors in their tag, space-separated, such as "TextView .title". The layout tests
 * measure and lay out a CSSLayout at 320 x 200 and read the child's box. The last test goes
 * through the SDK's scene loader and its cached CSS instead.
 */
package com.valrabex.cssengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.ui.SceneFiles;

import com.valrabex.cssengine.style.Qualifier;
import com.valrabex.cssengine.view.CSSLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CSS files parsed and applied to a view tree, plain and inside a CSSLayout. */
@RunWith(RobolectricTestRunner.class)
public class CSSEngineTest {

    /** Stylesheets by name, parsed by the engine's parser, as the SDK's assets context does. */
    private static class Sheets implements CSSAssetsContext {
        final Map<String, String> sheets = new HashMap<>();

        public Collection<Qualifier> getCss(Context context, String page) {
            // Each call parses the stored text again; a name with no sheet gives null, not an
            // empty collection.
            return sheets.containsKey(page) ? CSSParser.parseText(sheets.get(page)) : null;
        }

        public Bitmap getImage(Context context, String page) {
            // Null, since no sheet in these tests names an image.
            return null;
        }

        public Typeface getFont(Context context, String fontFamilyName, int fontStyle) {
            // Null, since no sheet in these tests names a font family.
            return null;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Sheets sheets = new Sheets();

    @After
    public void tearDown() {
        // The assets context is static on CSSEngine, so it is cleared to keep one test's sheets
        // from reaching the next.
        CSSEngine.setAssetsContext(null);
    }

    private CSSEngine engineWith(String name, String css) {
        sheets.sheets.put(name, css);
        // The context has to be set before loadFromAssetsContext, which reads the named sheet
        // through it.
        CSSEngine.setAssetsContext(sheets);
        CSSEngine engine = new CSSEngine();
        engine.loadFromAssetsContext(context, name);
        return engine;
    }

    @Test
    public void typeClassIdAndActiveSelectorsStyleTheTree() {
        CSSEngine engine = engineWith("Main.css", "TextView { color: red; }\n"
                + ".title { background-color: #00ff00; }\n"
                + ".title:active { background-color: #0000ff; }\n"
                + "#ok { color: blue; }");
        FrameLayout root = new FrameLayout(context);
        TextView title = new TextView(context);
        // Both the type rule and the class rules match this view, because its tag names TextView
        // and .title.
        title.setTag("TextView .title");
        TextView ok = new TextView(context);
        ok.setTag("#ok");
        root.addView(title);
        root.addView(ok);

        engine.applyToHierarchy(root);

        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(Color.BLUE, ok.getCurrentTextColor());
        // A background with an :active variant becomes a StateListDrawable, with :active mapped to
        // the pressed state.
        StateListDrawable background = (StateListDrawable) title.getBackground();
        background.setState(new int[]{android.R.attr.state_pressed});
        assertEquals(Color.BLUE, ((ColorDrawable) background.getCurrent()).getColor());
        background.setState(new int[0]);
        // With no state set, the plain .title colour is drawn.
        assertEquals(Color.GREEN, ((ColorDrawable) background.getCurrent()).getColor());
    }

    @Test
    public void aLaterSelectorOverridesColourAndSize() {
        // Both rules match the view, and the later #ok rule wins on both properties: blue over
        // red, and 60 over 40.
        CSSEngine engine = engineWith("Order.css", "TextView { color: red; width: 40px; }\n#ok { color: blue; width: 60px; }");
        TextView ok = new TextView(context);
        ok.setTag("TextView #ok");
        CSSLayout layout = new CSSLayout(context);
        layout.addView(ok);

        engine.applyToHierarchy(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));

        assertEquals(Color.BLUE, ok.getCurrentTextColor());
        // The CSS width of 60px holds even though the layout itself is measured at exactly 320.
        assertEquals(60, ok.getMeasuredWidth());
    }

    @Test
    public void cssLayoutPlacesChildrenByTheirBoxes() {
        CSSEngine engine = engineWith("Layout.css",
                ".box { position: absolute; left: 10px; top: 20px; width: 50px; height: 30px; }");
        // The attribute only names the file on the layout; the styles checked come from the engine
        // built above.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.cssFiles, "Layout.css").build();
        CSSLayout layout = new CSSLayout(context, attrs);
        View box = laidOutBox(engine, layout);

        assertEquals(10, box.getLeft());
        assertEquals(20, box.getTop());
        assertEquals(50, box.getWidth());
        assertEquals(30, box.getHeight());
    }

    @Test
    public void anEmptyStylesheetLoadsAndTheNextOneStillStyles() {
        // An empty sheet parses to no rules, and loadText then adds a rule to the same engine.
        CSSEngine engine = engineWith("Empty.css", "");
        engine.loadText("TextView { color: red; }");
        TextView label = new TextView(context);
        label.setTag("TextView");

        engine.applyToHierarchy(label);

        assertEquals(Color.RED, label.getCurrentTextColor());
    }

    @Test
    public void cssLayoutPlacesChildrenInsideItsPadding() {
        // The 5 left and 7 top padding shift the box by that much: left 10 + 5 = 15 and top 20 + 7
        // = 27.
        View box = laidOutBoxInPadding(".box { position: absolute; left: 10px; top: 20px; width: 50px; height: 30px; }", 5, 7);

        assertEquals(15, box.getLeft());
        assertEquals(27, box.getTop());
    }

    @Test
    public void percentRightAndBottomAreTakenOfThePaddedParentsSize() {
        // Padding 20 left and 10 top leaves 300 x 190. Ten percent of 300 is 30, so the right edge
        // is 320 - 30 = 290. Ten percent of 190 is 19, so the bottom edge is 200 - 19 = 181.
        View box = laidOutBoxInPadding(".box { position: absolute; right: 10%; bottom: 10%; width: 50px; height: 30px; }", 20, 10);

        // 10% of the 300 x 190 inside the padding, from its right and bottom edges
        assertEquals(290, box.getRight());
        assertEquals(181, box.getBottom());
    }

    /** The ".box" of laidOutBox, styled by css, in a CSSLayout with the given left and top padding. */
    private View laidOutBoxInPadding(String css, int left, int top) {
        CSSLayout layout = new CSSLayout(context);
        // Right and bottom padding stay 0, so the padded area still ends at the layout's own right
        // and bottom edges.
        layout.setPadding(left, top, 0, 0);
        return laidOutBox(engineWith("Padded.css", css), layout);
    }

    /** A ".box" child of layout, styled by engine, after the layout is measured and laid out at 320 x 200. */
    private View laidOutBox(CSSEngine engine, CSSLayout layout) {
        View box = new View(context);
        box.setTag(".box");
        layout.addView(box);

        engine.applyToHierarchy(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // The layout is placed at 0,0, so the child's left, top, right and bottom read the same as
        // positions in the 320 x 200 area.
        layout.layout(0, 0, 320, 200);
        return box;
    }

    /** A scene whose label ".note" takes the given cssFiles, loaded through the SDK's cached CSS. */
    private TextView note(Activity activity, String name, String cssFiles) throws Exception {
        // The cssFiles value is written as given, so a space-separated list names several sheets
        // for one scene.
        SceneFiles.write(activity, "resources/default/" + name, "<scene cssFiles='" + cssFiles + "'>"
                + "<label id='note' class='note' text='Ok' frame='{{0,0},{100,40}}'/></scene>");
        RaveSceneContext scene = new RaveSceneContext(activity);
        ViewGroup root = scene.createDefaultRootView();
        scene.loadSceneXML(name, root);
        // CSS is applied only after loadSceneXML has built the views it styles.
        scene.applyCSS(root);
        return (TextView) scene.findViewByXMLId("note");
    }

    @Test
    public void aSelectorInTwoFilesTakesBothAndLeavesTheFirstFileAsItWas() throws Exception {
        // The SDK's scene files get a new assets context before any file is written.
        SceneFiles.newAssetsContext();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneFiles.write(activity, "resources/default/One.css", ".note { color: #FF0000; text-align: right; }");
        SceneFiles.write(activity, "resources/default/Two.css", ".note { font-size: 30px; }");

        // Both.xml loads first, so if taking in Two.css had changed the cached rules of One.css,
        // One.xml's note would show 30px too.
        TextView both = note(activity, "Both.xml", "One.css Two.css");
        TextView one = note(activity, "One.xml", "One.css");

        assertEquals(Color.RED, both.getCurrentTextColor());
        assertEquals(Gravity.RIGHT, both.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The two text sizes must differ, which shows that Two.css's font-size did not reach the
        // scene that uses only One.css.
        assertNotEquals(both.getTextSize(), one.getTextSize(), 0);
        assertEquals(Color.RED, one.getCurrentTextColor());
    }
}
