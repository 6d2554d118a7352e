/*
 * Registers the GreetingWidget builder under the tag "greeting-widget" and CaptionAttribute under
 * "caption" in the singleton factories, then builds a scene that uses both through TestAssets. The
 * checks cover three things: the widget's view is its first child button, which takes the size,
 * the origin and the caption; the widget's "go" listener serves only clicks inside it; and a
 * button outside the widget with the same onTap name gets no listener. setUp switches to unit
 * scale and clears taps; tearDown restores the scale.
 */
package co.midalor.xmlscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.XMLSceneAttributeFactory;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewFactory;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A custom tag and a custom attribute registered, then used by a scene. */
@RunWith(RobolectricTestRunner.class)
public class CustomTagAndAttributeTest {

    /**
     * Static, because the factories are given classes rather than instances, so the test cannot
     * hand a builder its own list.
     */
    static final List<String> taps = new ArrayList<>();

    /** A widget wraps its first child; it answers the "go" tap itself. */
    public static class GreetingWidget extends AbsPWidgetBuilder {
        public GreetingWidget() {
            // The listener lives in the widget's builder and serves onTap="go" only for views
            // inside the widget.
            addOnTapListener("go", v -> taps.add("widget"));
        }
    }

    /** Puts its value into the view's content description. */
    public static class CaptionAttribute implements IXMLSceneAttribute {
        /**
         * The raw attribute text from setupValue, for apply(BuildingResult) to use.
         */
        private String caption;

        public void setupValue(String value) {
            caption = value;
        }

        /**
         * Only apply(BuildingResult) acts; this hook and onPreBuildView do nothing.
         */
        public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
        }

        public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder viewBuilder, IXMLSceneConcreteViewBuilder parentBuilder) {
        }

        public void apply(BuildingResult buildingResult) {
            // The check skips a result that has no view.
            if (buildingResult.view != null) {
                buildingResult.view.setContentDescription(caption);
            }
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // With unit scale, size {100,40} and origin {10,20} reach the layout params as 100, 40, 10
        // and 20 pixels.
        TestAssets.useUnitScale();
        taps.clear();
    }

    @After
    public void tearDown() {
        TestAssets.resetScale();
    }

    @Test
    public void registeredTagAndAttributeAreUsedByTheScene() {
        XMLSceneViewFactory.getInstance().addBuilder("greeting-widget", GreetingWidget.class);
        XMLSceneAttributeFactory.getInstance().addAttribute("caption", CaptionAttribute.class);

        BuildingResult result = new TestAssets().scene("Main.xml", "<scene size='{320,460}'>"
                + "<greeting-widget size='{100,40}' origin='{10,20}' caption='Hello'>"
                + "<button id='go' text='Go' onTap='go'/></greeting-widget>"
                + "<button id='other' text='Other' onTap='go'/></scene>").build(context, "Main.xml");

        // the widget's view is its content, which receives the size and the origin
        BuildingResult widget = (BuildingResult) result.children.get(0);
        // The widget is the scene's first child, so children.get(0) is its result.
        assertTrue(widget.builder instanceof GreetingWidget);
        Button content = (Button) XMLSceneUtils.findXMLViewById(result.view, "go");
        // The widget's result has no view of its own; its view is the wrapped "go" button.
        assertSame(content, widget.view);
        // size becomes width and height; origin becomes leftMargin and topMargin.
        PCustomLayout.LayoutParams lp = (PCustomLayout.LayoutParams) content.getLayoutParams();
        assertEquals(100, lp.width);
        assertEquals(40, lp.height);
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals("Hello", content.getContentDescription());

        // the widget's listener serves its content; outside the widget the name finds nothing
        content.performClick();
        // Trace: clicking "go" adds "widget" once. "other" has the same onTap name outside the
        // widget, so it gets no listener, taps stays at 1 and hasOnClickListeners is false.
        View other = XMLSceneUtils.findXMLViewById(result.view, "other");
        other.performClick();
        assertEquals(1, taps.size());
        assertEquals(false, other.hasOnClickListeners());
    }
}
