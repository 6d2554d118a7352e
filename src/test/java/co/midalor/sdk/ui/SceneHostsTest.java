/*
 * Each test writes the Greeting scene and its CSS into the skin folder with
 * SceneContextTest.writeGreetingScene, then builds one of four host subclasses that load
 * Greeting.xml and apply its CSS. It shows the host and checks through
 * SceneContextTest.assertGreeting that the label's text and colour and the button's normal and
 * pressed backgrounds came through. Each host exposes findViewByXMLId as a package-visible find,
 * so every test can also check that the view found by XML id is the one its window returns for
 * that view's Android id. The scene files must exist before a host is built, because the dialog
 * and the widget load the XML while they are being constructed.
 */
package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A scene from its XML file, shown through its hosts: a dialog, a framework and a support dialog fragment, and a widget. */
@RunWith(RobolectricTestRunner.class)
public class SceneHostsTest {

    /**
     * A listener that does nothing, registered under the scene's onTap name "handleOk"; these
     * tests check layout and style, not taps.
     */
    private static final View.OnClickListener NO_ACTION = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * All the scene work happens in the constructor, so Greeting.xml must already be in the skin
     * folder when new GreetingDialog is called.
     */
    public static class GreetingDialog extends RaveDialog {
        public GreetingDialog(Context context) {
            super(context);
            addOnTapListener("handleOk", NO_ACTION);
            ViewGroup root = createDefaultRootView();
            loadSceneXML("Greeting.xml", root);
            // Even with null as the first argument, the test expects Greeting.css's colours, which
            // come from the scene's cssFiles attribute.
            applyCSS(null, root);
            setContentView(root);
        }

        View find(String id) {
            return findViewByXMLId(id);
        }
    }

    /**
     * Builds its own FrameLayout root in onCreateView instead of calling createDefaultRootView.
     * The returned view becomes the dialog's content, which is why the test can find the label
     * through getDialog().findViewById.
     */
    public static class GreetingFragment extends RaveDialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(getActivity());
            loadSceneXML("Greeting.xml", root);
            applyCSS(null, root);
            return root;
        }

        View find(String id) {
            return findViewByXMLId(id);
        }
    }

    /**
     * Does not override onCreateView, so it loads the scene into the container that the base class
     * provides. No listener for "handleBack" is registered here, yet the test expects the Back
     * button to remove the fragment.
     */
    public static class GreetingCompatFragment extends RaveDialogCompatFragment {
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // super.onViewCreated runs first, before getSceneFragmentContentView is used to hold
            // the scene.
            super.onViewCreated(view, savedInstanceState);
            loadSceneXML("Greeting.xml", getSceneFragmentContentView());
            // Styles the whole fragment view, which contains the scene content, not just the
            // content view.
            applyCSS(view);
        }

        View find(String id) {
            return findViewByXMLId(id);
        }
    }

    public static class GreetingWidget extends RaveWidget {
        public GreetingWidget(Context context) {
            super(context);
        }

        @Override
        protected void init() {
            addOnTapListener("handleOk", NO_ACTION);
            // With no root given, the scene goes under the widget itself; the test expects exactly
            // one child after this.
            loadSceneXML("Greeting.xml");
            applyCSS(null, this);
        }

        View find(String id) {
            return findViewByXMLId(id);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Resets the assets singleton before any activity exists, so the skin folder is that of
        // the activity each test builds.
        SceneFiles.newAssetsContext();
    }

    @Test
    public void aDialogShowsTheScene() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneContextTest.writeGreetingScene(activity);

        GreetingDialog dialog = new GreetingDialog(activity);
        dialog.show();

        // Shows that show() went through the Dialog machinery, and that this dialog is the one on
        // screen.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        View title = dialog.find("title");
        assertSame(title, dialog.findViewById(title.getId()));
        SceneContextTest.assertGreeting(title, dialog.find("ok"));
    }

    @Test
    public void aDialogFragmentShowsTheScene() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneContextTest.writeGreetingScene(activity);

        GreetingFragment fragment = new GreetingFragment();
        fragment.show(activity.getFragmentManager(), "greeting");
        // Runs the show transaction now, so onCreateView has built and styled the scene before the
        // asserts.
        activity.getFragmentManager().executePendingTransactions();

        assertTrue(fragment.getDialog().isShowing());
        View title = fragment.find("title");
        assertSame(title, fragment.getDialog().findViewById(title.getId()));
        SceneContextTest.assertGreeting(title, fragment.find("ok"));
    }

    @Test
    public void aSupportDialogFragmentShowsTheSceneAndHandleBackDismissesIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SceneContextTest.writeGreetingScene(activity);

        GreetingCompatFragment fragment = new GreetingCompatFragment();
        fragment.show(activity.getSupportFragmentManager(), "greeting");
        activity.getSupportFragmentManager().executePendingTransactions();

        assertTrue(fragment.getDialog().isShowing());
        View title = fragment.find("title");
        assertSame(title, fragment.getDialog().findViewById(title.getId()));
        SceneContextTest.assertGreeting(title, fragment.find("ok"));

        // The Back button's onTap is "handleBack". Dismissal is expected only after pending
        // transactions and main-looper tasks have run.
        fragment.find("back").performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());
    }

    @Test
    public void aWidgetHoldsTheScene() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneContextTest.writeGreetingScene(activity);

        GreetingWidget widget = new GreetingWidget(activity);
        // Attaches the widget to the activity's window, so findViewById on the widget can reach
        // the label.
        activity.setContentView(widget);

        assertEquals(1, widget.getChildCount());
        View title = widget.find("title");
        assertNotNull(title);
        assertSame(title, widget.findViewById(title.getId()));
        SceneContextTest.assertGreeting(title, widget.find("ok"));
    }
}
