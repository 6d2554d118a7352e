/*
 * Checks the three ways RaveSceneConfiguration shows a scene: as a fragment or a content view
 * inside RaveUniversalActivity, or as an overlay over the caller. It also checks the proxy mode
 * through which overlay scenes receive activity results and permission answers. Each test writes
 * the greeting scene files into a fresh assets context, and all but one start the SDK and call
 * MidaLor.onStart; the one that does not checks that the universal activity closes itself. Started
 * intents are read back from Robolectric's shadow of the caller and built into a real
 * RaveUniversalActivity with open(), so the hand-off between the two activities is driven by hand.
 */
package co.midalor.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.RaveUniversalActivity;
import co.midalor.sdk.internal.RavePermissionManager;
import co.midalor.sdk.ui.SceneHostsTest.GreetingCompatFragment;
import co.midalor.sdk.ui.SceneOverlayTest.GreetingScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A scene opened through RaveSceneConfiguration, hosted by RaveUniversalActivity; and the proxy mode
 * of RaveUniversalActivity handing activity results and permission answers back to overlay scenes.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {

    /**
     * Records whether startSdk ran, so tearDown stops the SDK only when it was started; the test
     * without the SDK leaves it false.
     */
    private boolean sdkStarted;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SceneFiles.newAssetsContext();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneContextTest.writeGreetingScene(activity);
    }

    private void startSdk() throws Exception {
        RaveTestSdk.start();
        sdkStarted = true;
        MidaLor.onStart(activity);
    }

    @After
    public void tearDown() throws Exception {
        if (sdkStarted) {
            RaveTestSdk.stop();
        }
    }

    private static RaveUniversalActivity open(Intent intent) {
        // setup() runs onCreate with the given intent, which is where the universal activity reads
        // the extras the caller put in.
        return Robolectric.buildActivity(RaveUniversalActivity.class, intent).setup().get();
    }

    @Test
    public void aFragmentSceneOpensInTheUniversalActivity() throws Exception {
        startSdk();
        Bundle extras = new Bundle();
        extras.putString("who", "Ann");
        // Request code 7 and the extras must survive into the started intent: the code on the
        // for-result start, and the bundle under EXTRA_BUNDLE_KEY.
        RaveSceneConfiguration.create(RaveSceneConfiguration.SceneType.FRAGMENT, RaveUniversalActivity.class,
                GreetingCompatFragment.class).showScene(activity, null, 7, extras);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals("Ann", started.intent.getBundleExtra(RaveSceneConfiguration.EXTRA_BUNDLE_KEY).getString("who"));
        RaveUniversalActivity host = open(started.intent);

        // The fragment sits in android.R.id.content, and its title is reachable by id through the
        // activity's own view tree, so the scene's views carry real view ids.
        Fragment fragment = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        View title = ((GreetingCompatFragment) fragment).find("title");
        assertSame(title, host.findViewById(title.getId()));
        SceneContextTest.assertGreeting(title, ((GreetingCompatFragment) fragment).find("ok"));
        // The universal activity is expected to run full screen when it hosts a fragment scene.
        assertTrue((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void aContentViewSceneIsTheUniversalActivitysContent() throws Exception {
        startSdk();
        RaveSceneConfiguration.create(RaveSceneConfiguration.SceneType.CONTENTVIEW, RaveUniversalActivity.class,
                GreetingScene.class).showScene(activity, null, -1, null);
        // With request code -1 the test expects a plain start, so the intent is read with
        // getNextStartedActivity rather than the for-result variant.
        RaveUniversalActivity host = open(shadowOf(activity).getNextStartedActivity());

        // The scene's root carries the id from getSceneFragmentContentViewId and sits directly
        // under the activity's content frame. Its first child is the loaded scene, whose first two
        // children are the title and the button.
        ViewGroup root = host.findViewById(RaveSceneContext.getSceneFragmentContentViewId());
        assertSame(host.findViewById(android.R.id.content), root.getParent());
        ViewGroup scene = (ViewGroup) root.getChildAt(0);
        SceneContextTest.assertGreeting(scene.getChildAt(0), scene.getChildAt(1));
    }

    @Test
    public void withoutTheSdkTheUniversalActivityClosesAtOnce() {
        // The intent names a fragment class, but with the SDK not started the activity is expected
        // to finish during setup without adding that fragment.
        Intent intent = new Intent(activity, RaveUniversalActivity.class)
                .putExtra(RaveUniversalActivity.BUNDLE_KEY_FRAGMENT_CLASS, GreetingCompatFragment.class);
        RaveUniversalActivity host = open(intent);

        assertTrue(host.isFinishing());
        assertNull(host.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void anOverlaySceneOpensOverTheCurrentActivity() throws Exception {
        startSdk();
        RaveSceneConfiguration.create(RaveSceneConfiguration.SceneType.OVERLAYVIEW, RaveUniversalActivity.class,
                GreetingScene.class).showScene(activity, null, -1, null);

        // An overlay starts no activity: the scene view manager's top non-dialog view holds the
        // greeting scene and is a child of the caller's content frame.
        SceneContextView view = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
        assertTrue(view.getSceneContext() instanceof GreetingScene);
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Starts the proxy activity the scene asked for, and the activity it proxies. */
    private RaveUniversalActivity proxyFor(GreetingScene scene, int requestCode) {
        // The scene asks for a pick, but the caller instead starts RaveUniversalActivity flagged
        // with BUNDLE_KEY_IS_PROXY; open() then lets the proxy start the real pick.
        scene.startActivityForResult(new Intent(Intent.ACTION_PICK), requestCode);
        Intent proxyIntent = shadowOf(activity).getNextStartedActivity();
        assertTrue(proxyIntent.getBooleanExtra(RaveUniversalActivity.BUNDLE_KEY_IS_PROXY, false));
        return open(proxyIntent);
    }

    /**
     * Checks that the proxy forwarded the same action and request code, feeds it RESULT_OK with
     * the given URI, and expects the proxy to finish once it has passed the result on.
     */
    private static void answer(RaveUniversalActivity proxy, int requestCode, String data) {
        ShadowActivity.IntentForResult forwarded = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, forwarded.intent.getAction());
        assertEquals(requestCode, forwarded.requestCode);
        shadowOf(proxy).receiveResult(forwarded.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(data)));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void anOverlaySceneGetsItsActivityResultThroughTheProxy() throws Exception {
        startSdk();
        GreetingScene scene = new GreetingScene(activity);
        scene.show(activity);

        RaveUniversalActivity proxy = proxyFor(scene, 33);
        answer(proxy, 33, "content://picked/1");

        // RESULT_OK is -1, hence the -1 in the event. The resume comes from showing the scene, and
        // the result follows it with code 33 and the URI unchanged.
        assertEquals("[resume, result 33 -1 content://picked/1]", scene.events.toString());
    }

    @Test
    public void aResultForAPausedSceneWaitsUntilTheSceneIsInFrontAgain() throws Exception {
        startSdk();
        GreetingScene first = new GreetingScene(activity);
        first.show(activity);
        RaveUniversalActivity proxy = proxyFor(first, 34);
        GreetingScene second = new GreetingScene(activity);
        SceneContextView secondView = second.show(activity);

        // While the second scene covers the first, the first has logged stop, and its result is
        // held back instead of being delivered.
        answer(proxy, 34, "content://picked/2");
        assertEquals("[resume, stop]", first.events.toString());

        // Finishing the second scene and idling the main looper brings the first back to the
        // front: it logs resume and only then receives result 34.
        secondView.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[resume, stop, resume, result 34 -1 content://picked/2]", first.events.toString());
    }

    @Test
    public void aPermissionRequestIsAnsweredThroughTheProxy() throws Exception {
        startSdk();
        final int[][] grants = new int[1][];
        RavePermissionManager.requestPermission(activity, Manifest.permission.READ_CONTACTS,
                new RavePermissionManager.PermissionRequestCallback() {
                    @Override
                    public void onRequestCompleted(String[] permissions, int[] grantResults) {
                        grants[0] = grantResults;
                    }
                });
        // The permission request is also routed through a proxy activity. The test answers it by
        // calling onRequestPermissionsResult directly with the request code and permissions the
        // proxy used.
        RaveUniversalActivity proxy = open(shadowOf(activity).getNextStartedActivity());

        ShadowActivity.PermissionsRequest request = shadowOf(proxy).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        proxy.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The grant reaches the callback unchanged, and the proxy finishes once it has answered.
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, grants[0]);
        assertTrue(proxy.isFinishing());
    }
}
