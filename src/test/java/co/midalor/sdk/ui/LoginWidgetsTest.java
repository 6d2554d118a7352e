package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.ui.widget.facebook.LoginWidgetBuilder;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The sign-in widgets of a scene hand the login to their connect plugin (loginWith "Google+" /
 * "Facebook"), up to the plugin's sign-in. The Google+ plugin is the real one; the device here has no
 * Google Play services, so its sign-in ends there and its widget takes no room.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginWidgetsTest {

    private static final String SCENE = "<scene>"
            + "<sign-in-with-facebook-widget frame='{{20,0},{120,36}}'>"
            + "<button title='Facebook' onTap='signInWithFacebook'/>"
            + "</sign-in-with-facebook-widget>"
            + "<sign-in-with-gplus-widget frame='{{160,0},{120,36}}'>"
            + "<button title='Google+' onTap='signInWithGooglePlus'/>"
            + "</sign-in-with-gplus-widget>"
            + "</scene>";

    private Activity activity;
    private RaveSceneContext scene;
    private final List<RaveException> completions = new ArrayList<RaveException>();

    @Before
    public void setUp() throws Exception {
        SceneFiles.newAssetsContext();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneFiles.write(activity, "resources/default/SignIn.xml", SCENE);
    }

    @After
    public void tearDown() {
        RaveTestSdk.stop();
    }

    /** Starts the SDK with the plugins named, and shows the sign-in scene over the activity. */
    private void showSignIn(String... plugins) throws Exception {
        for (String plugin : plugins) {
            MidaLor.authenticationManager.registerConnectPlugin(plugin);
        }
        assertNull(RaveTestSdk.initialize(RaveTestSdk.startBackend()));
        MidaLor.onStart(activity);

        scene = new RaveSceneContext(activity) {
            @Override
            public ViewGroup createDefaultRootView() {
                ViewGroup root = super.createDefaultRootView();
                loadSceneXML("SignIn.xml", root);
                return root;
            }
        };
        SceneFiles.showInView(activity, scene);
        for (String widget : new String[]{"sign-in-with-facebook-widget", "sign-in-with-gplus-widget"}) {
            // the widget's builder and its content's carry the widget's id
            for (IXMLSceneConcreteViewBuilder builder : scene.findBuildersById(widget)) {
                if (builder instanceof LoginWidgetBuilder) {
                    ((LoginWidgetBuilder) builder).setCompletionListener(completions::add);
                }
            }
        }
    }

    @Test
    public void theGooglePlusWidgetHandsTheGooglePlusPluginItsSignIn() throws Exception {
        showSignIn("Google+");
        // the plugin found no Google Play services when the activity started: the widget takes no room
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("Google+");
        assertFalse(plugin.isServiceAvailable());
        View widget = scene.findViewByXMLId("sign-in-with-gplus-widget");
        assertEquals(0, widget.getLayoutParams().width);

        widget.performClick();
        RaveTestSdk.await(() -> !completions.isEmpty());

        // the plugin looked for Google Play services for its sign-in, and the answer reached the widget
        assertEquals(1, completions.size());
        assertTrue(completions.get(0) instanceof RavePluginConfigurationException);
        assertFalse(MidaLor.isAuthenticated());
    }

    @Test
    public void withoutItsPluginAWidgetSaysSoAndTheGooglePlusOneTakesNoRoom() throws Exception {
        showSignIn();

        View gplus = scene.findViewByXMLId("sign-in-with-gplus-widget");
        assertEquals(0, gplus.getLayoutParams().width);
        assertEquals(0, gplus.getLayoutParams().height);
        assertEquals(120, scene.findViewByXMLId("sign-in-with-facebook-widget").getLayoutParams().width);

        scene.findViewByXMLId("sign-in-with-facebook-widget").performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("No plugin found for Facebook", shadowOf(alert).getMessage().toString());
        assertEquals(0, completions.size());
    }
}
