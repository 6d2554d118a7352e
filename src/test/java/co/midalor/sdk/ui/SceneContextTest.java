package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.midalor.sdk.R;
import co.midalor.sdk.RaveSceneContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A scene built from its XML file through the asset rules, its XML ids mapped to views, its onTap
 * names bound to listeners and the CSS file named in its cssFiles attribute applied.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneContextTest {

    /** A scene as the hosts load it; "RSNoEmailErrorStr" and "Ok" are keys of the packaged strings.json. */
    static final String SCENE = "<scene cssFiles='Greeting.css'>"
            + "<label id='title' class='headline' text='RSNoEmailErrorStr' frame='{{0,0},{320,40}}'/>"
            + "<button id='ok' class='pressable' text='Ok' onTap='handleOk' frame='{{0,50},{100,40}}'/>"
            + "<button id='back' text='Back' onTap='handleBack' frame='{{110,50},{100,40}}'/>"
            + "</scene>";
    static final String CSS = "#title { color: #FF0000; }\n"
            + ".pressable { background-color: #00FF00; }\n"
            + ".pressable:active { background-color: #0000FF; }";

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SceneFiles.newAssetsContext();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        writeGreetingScene(activity);
    }

    static void writeGreetingScene(Activity activity) throws Exception {
        SceneFiles.write(activity, "resources/default/Greeting.xml", SCENE);
        SceneFiles.write(activity, "resources/default/Greeting.css", CSS);
    }

    /** The views of the Greeting scene are as the XML and its CSS say. */
    static void assertGreeting(View title, View ok) {
        assertEquals("Please enter your email address.", ((TextView) title).getText().toString());
        // "#title" reaches the CSS engine: the id selector colours the label
        assertEquals(Color.RED, ((TextView) title).getCurrentTextColor());
        // ".pressable" and ".pressable:active" give the button a normal and a pressed background
        StateListDrawable background = (StateListDrawable) ok.getBackground();
        background.setState(new int[0]);
        assertEquals(Color.GREEN, ((ColorDrawable) background.getCurrent()).getColor());
        background.setState(new int[]{android.R.attr.state_pressed});
        assertEquals(Color.BLUE, ((ColorDrawable) background.getCurrent()).getColor());
    }

    @Test
    public void sceneFromXmlIsBoundAndStyledByItsCssFiles() {
        final int[] taps = new int[1];
        RaveSceneContext scene = new RaveSceneContext(activity);
        scene.addOnTapListener("handleOk", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taps[0]++;
            }
        });
        ViewGroup root = scene.createDefaultRootView();
        assertEquals(R.id.scene_fragment_content, root.getId());

        scene.loadSceneXML("Greeting.xml", root);
        // no file named here: the styles are those of the scene's cssFiles attribute
        scene.applyCSS(root);

        Button ok = (Button) scene.findViewByXMLId("ok");
        assertGreeting(scene.findViewByXMLId("title"), ok);
        assertEquals("Ok", ok.getText().toString());
        ok.performClick();
        assertEquals(1, taps[0]);
        assertEquals(1, scene.findBuildersById("ok").size());
    }

    @Test
    public void anXmlIdKeepsItsAndroidIdInEveryScene() {
        RaveSceneContext first = new RaveSceneContext(activity);
        first.loadSceneXML("Greeting.xml", first.createDefaultRootView());
        RaveSceneContext second = new RaveSceneContext(activity);
        second.loadSceneXML("Greeting.xml", second.createDefaultRootView());

        View title = second.findViewByXMLId("title");
        assertTrue(title.getId() > 0);
        assertEquals(first.findViewByXMLId("title").getId(), title.getId());
        assertTrue(title.isSaveEnabled());
    }

    @Test
    public void aMissingSceneFileIsAnError() {
        RaveSceneContext scene = new RaveSceneContext(activity);
        ViewGroup root = scene.createDefaultRootView();
        try {
            scene.loadSceneXML("NoSuchScene.xml", root);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Error parsing or missing XML file - NoSuchScene.xml", e.getMessage());
        }
        assertEquals(0, root.getChildCount());
    }
}
