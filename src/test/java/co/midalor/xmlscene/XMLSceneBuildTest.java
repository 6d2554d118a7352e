/*
 * Builds one scene with an element for each tag the factory maps and checks the view class made
 * for each id. It also checks that an element without a builder is dropped along with its subtree,
 * and spot-checks text, hints, wrappers and the adapter. The scene is parsed through `TestAssets`
 * and built from the root, which is a `PCustomLayout`. Lookups use `findXMLViewById` with scene
 * ids, plus the engine's fixed ids for the generated title label and scroll content.
 */
package co.midalor.xmlscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import co.midalor.xmlscene.ui.view.PProgressBar;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A scene file parsed and built into Android views through every tag the factory maps. */
@RunWith(RobolectricTestRunner.class)
public class XMLSceneBuildTest {

    /**
     * Nineteen top-level elements. The last, `pagecontrol`, has no builder. The `htmllabel` text
     * is escaped, so the attribute holds the markup `<b>bold</b>`.
     */
    private static final String SCENE = "<scene size='{320,460}'>"
            + "<view id='view'/><RelativeLayout id='relative'/>"
            + "<View id='plain'/><ScrollView id='androidScroll'/>"
            + "<HorizontalScrollView id='hscroll'/><FrameLayout id='frame'/>"
            + "<navigationitem id='nav'><navigationitemtitle text='Title'/><barbuttonitem id='bar'/></navigationitem>"
            + "<scrollview id='scroll'><label id='inScroll' text='In'/></scrollview>"
            + "<linearLayout id='linear'/><grid id='grid'/>"
            + "<label id='label' text='Hello'/><button id='button' text='Press'/>"
            + "<htmllabel id='html' text='&lt;b&gt;bold&lt;/b&gt;'/><imageview id='image'/>"
            + "<textfield id='field' placeholder='Name'/>"
            + "<tableview id='table'><tableviewcell text='Row'/></tableview>"
            + "<spinner-view id='spinner'/><border-view id='border'/>"
            + "<pagecontrol id='noBuilder'><label id='lost'/></pagecontrol>"
            + "</scene>";

    /**
     * Robolectric's application context for the build.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Unit scale keeps sizes in pixels while the scene is built.
        TestAssets.useUnitScale();
    }

    @After
    public void tearDown() {
        // Clears the fixed scale height set in `setUp`.
        TestAssets.resetScale();
    }

    @Test
    public void everyMappedTagBecomesItsView() {
        // The whole scene is built in one pass.
        BuildingResult result = new TestAssets().scene("Main.xml", SCENE).build(context, "Main.xml");
        View root = result.view;

        assertTrue(root instanceof PCustomLayout);
        // Pairs of scene id and expected class. Note that `view` and `RelativeLayout` both become
        // `PCustomLayout`, while `View` stays a plain `View`.
        Object[][] expected = {
                {"view", PCustomLayout.class}, {"relative", PCustomLayout.class}, {"plain", View.class},
                {"androidScroll", ScrollView.class}, {"hscroll", HorizontalScrollView.class},
                {"frame", FrameLayout.class}, {"nav", PCustomLayout.class}, {"bar", FrameLayout.class},
                {"scroll", ScrollView.class}, {"linear", LinearLayout.class}, {"grid", GridView.class},
                {"label", TextView.class}, {"button", Button.class}, {"html", TextView.class},
                {"image", ImageView.class}, {"field", EditText.class}, {"table", ListView.class},
                {"spinner", PProgressBar.class}, {"border", PCustomLayout.class}};
        for (Object[] e : expected) {
            View v = XMLSceneUtils.findXMLViewById(root, e[0]);
            // `isInstance` accepts subclasses and fails on null, so a missing view also fails with
            // the id and the null in the message.
            assertTrue(e[0] + " is " + v, ((Class<?>) e[1]).isInstance(v));
        }
        // 18 elements built; the one without a builder is dropped with its subtree
        assertEquals(18, ((ViewGroup) root).getChildCount());
        // The element without a builder is absent from the tree.
        assertNull(XMLSceneUtils.findXMLViewById(root, "noBuilder"));
        // Its child `lost` is absent too.
        assertNull(XMLSceneUtils.findXMLViewById(root, "lost"));

        // The title label carries a fixed engine id, not an id from the scene.
        View title = XMLSceneUtils.findXMLViewById(root, "navigation_item_title_label");
        assertEquals("Title", ((TextView) title).getText().toString());
        // The title's parent is the container that gives out this same label.
        assertSame(title, ((ITextViewContainer) title.getParent()).getTextView());

        // The scroll view's children sit inside a generated content group, which is the scroll
        // view's direct child.
        ViewGroup content = (ViewGroup) XMLSceneUtils.findXMLViewById(root, "scroll_view_content");
        assertSame(XMLSceneUtils.findXMLViewById(root, "scroll"), content.getParent());
        // The scene's `inScroll` label is the content group's first child.
        assertSame(XMLSceneUtils.findXMLViewById(root, "inScroll"), content.getChildAt(0));

        assertEquals("Press", ((Button) XMLSceneUtils.findXMLViewById(root, "button")).getText().toString());
        // The markup is rendered, so only the plain text `bold` remains.
        assertEquals("bold", ((TextView) XMLSceneUtils.findXMLViewById(root, "html")).getText().toString());
        // `placeholder` becomes the field's hint.
        assertEquals("Name", ((EditText) XMLSceneUtils.findXMLViewById(root, "field")).getHint().toString());
        // The spinner view is an indeterminate progress bar.
        assertTrue(((PProgressBar) XMLSceneUtils.findXMLViewById(root, "spinner")).isIndeterminate());
        // The one `tableviewcell` child gives the table's adapter one row.
        assertEquals(1, ((ListView) XMLSceneUtils.findXMLViewById(root, "table")).getAdapter().getCount());
        // The build result can look up the builder for `label`, and finds exactly one.
        assertEquals(1, result.findBuildersById("label").size());
    }
}
