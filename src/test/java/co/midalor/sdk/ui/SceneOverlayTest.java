/*
 * Each test starts the test SDK, builds an activity, writes the Greeting scene and calls
 * MidaLor.onStart, so scenes shown next are tracked by the manager's scene stack. GreetingScene
 * loads the scene into its default root view and records lifecycle calls and its completion in
 * events, so tests compare exact sequences. Showing a second scene stops the first. Back on the
 * top view cancels it and resumes the one beneath. MidaLor.onStop and onStart move the shown
 * scenes into a new view on the next activity. With the RaveAndroidUseDialogOverlay setting, a
 * scene goes into a dialog's content instead of the activity's. tearDown stops the SDK after each
 * test.
 */
package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Scenes shown as overlays on the current activity, the scene stack kept in step with the
 * activity (MidaLor.onStart / onStop), Back closing the top scene.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneOverlayTest {

    /** The Greeting scene as an overlay; it records what the stack tells it. */
    public static class GreetingScene extends RaveSceneContext {
        /**
         * Entries in call order: "resume", "stop", "canceled" or "done", and "result" lines from
         * onActivityResult.
         */
        final List<String> events = new ArrayList<String>();

        public GreetingScene(Activity activity) {
            super(activity);
            // Only the canceled flag is recorded; the error argument is ignored.
            setListener(new RaveSceneListener() {
                @Override
                public void onSceneComplete(boolean canceled, RaveException error) {
                    events.add(canceled ? "canceled" : "done");
                }
            });
        }

        /**
         * The tests never call this themselves, yet they find the Greeting views after show. So
         * showing a scene gets its root through here, already loaded and styled.
         */
        @Override
        public ViewGroup createDefaultRootView() {
            ViewGroup root = super.createDefaultRootView();
            loadSceneXML("Greeting.xml", root);
            applyCSS(root);
            return root;
        }

        @Override
        public void onResume() {
            // The base handling runs before the event is recorded, so events follows the order in
            // which the stack told the scene.
            super.onResume();
            events.add("resume");
        }

        @Override
        public void onStop() {
            super.onStop();
            events.add("stop");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            events.add("result " + requestCode + " " + resultCode + " " + data.getData());
        }

        /**
         * Wraps SceneFiles.showInView: a new SceneContextView, linked both ways with this scene
         * and then shown.
         */
        SceneContextView show(Activity activity) {
            return SceneFiles.showInView(activity, this);
        }
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SceneFiles.newAssetsContext();
        RaveTestSdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneContextTest.writeGreetingScene(activity);
        // Registers the activity with the manager; scenes shown afterwards attach to its content
        // view.
        MidaLor.onStart(activity);
    }

    @After
    public void tearDown() throws Exception {
        RaveTestSdk.stop();
    }

    private ViewGroup content(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Trace: showing first gives it "resume". Showing second stops first and resumes second, so
     * the lists are [resume, stop] and [resume].
     */
    @Test
    public void scenesStackOverTheActivityAndBackClosesTheTopOne() {
        GreetingScene first = new GreetingScene(activity);
        SceneContextView firstView = first.show(activity);
        GreetingScene second = new GreetingScene(activity);
        SceneContextView secondView = second.show(activity);

        assertSame(content(activity), firstView.getParent());
        assertSame(content(activity), secondView.getParent());
        SceneContextTest.assertGreeting(second.findViewByXMLId("title"), second.findViewByXMLId("ok"));
        assertSame(secondView, MidaLor.getManager().getSceneViewManager().getTopNonDialogView());
        assertEquals("[resume, stop]", first.events.toString());
        assertEquals("[resume]", second.events.toString());

        // Back released on the top view: the view is detached, the scene is finished and reports
        // "canceled", and first resumes again.
        secondView.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertNull(secondView.getParent());
        assertTrue(second.isFinished());
        assertTrue(second.events.contains("canceled"));
        assertEquals("[resume, stop, resume]", first.events.toString());
        assertSame(firstView, MidaLor.getManager().getSceneViewManager().getTopNonDialogView());
    }

    @Test
    public void aStoppedActivityHandsItsScenesToTheNextOne() {
        GreetingScene scene = new GreetingScene(activity);
        SceneContextView view = scene.show(activity);

        // The view is detached and the scene gets "stop", but it is not finished, so it can move.
        MidaLor.onStop(activity);
        assertNull(view.getParent());
        assertEquals("[resume, stop]", scene.events.toString());

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // The scene gets a new view in the next activity's content, switches its context to that
        // activity, and is resumed.
        MidaLor.onStart(next);

        SceneContextView moved = scene.getView();
        assertNotSame(view, moved);
        assertSame(content(next), moved.getParent());
        assertSame(next, scene.getContext());
        assertSame(next, MidaLor.getManager().getCurrentActivity());
        assertEquals("[resume, stop, resume]", scene.events.toString());

        // Ends the scene: it is stopped, then reports "canceled", and the moved view is detached.
        scene.dismissAll();
        assertNull(moved.getParent());
        assertEquals("[resume, stop, resume, stop, canceled]", scene.events.toString());
    }

    @Test
    public void withTheDialogOverlaySettingScenesShareOneFullScreenDialog() {
        // Must be set before show, since the overlay choice is made when the scene is shown.
        RaveSettings.set("RaveAndroidUseDialogOverlay", "true");
        GreetingScene scene = new GreetingScene(activity);
        SceneContextView view = scene.show(activity);

        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        // The view sits in the dialog's content and not in the activity's content view.
        assertSame(overlay.findViewById(android.R.id.content), view.getParent());
        assertFalse(content(activity).indexOfChild(view) >= 0);

        // finish reports "done" rather than "canceled", and the overlay dialog is no longer
        // showing once its scene is gone.
        scene.finish();
        assertTrue(scene.events.contains("done"));
        assertFalse(overlay.isShowing());
    }
}
