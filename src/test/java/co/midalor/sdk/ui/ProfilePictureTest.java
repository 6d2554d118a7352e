/*
 * Drives the profile-picture flow end to end through a scene loaded from ProfilePicture.xml that
 * holds an edit widget and a user picture widget. The Change button opens a gallery pick through
 * RaveUniversalActivity, and PictureScene routes the result back to the edit widget. The listener
 * set in setUp collects either the picked file path or a RaveException into one list, which the
 * tests poll or inspect. The first test uploads that file, reads the new picture URL off the
 * current user and waits for the user widget to load it; the second takes the network away and
 * expects an error with no picker.
 */
package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveTestSdk;
import co.midalor.sdk.RaveUniversalActivity;
import co.midalor.sdk.ui.xmlscene.builder.widget.EditProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.UserProfilePictureWidget;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A profile picture picked from the gallery (through the proxy activity), uploaded to the backend
 * stand-in, and shown again from the user's picture URL by a user-profile-picture-widget, all images
 * loaded by the SDK's image loader (RaveImageManager).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest {

    /**
     * Frames read {{x,y},{width,height}}: both widgets are 80 by 80 and side by side, and the
     * Change button covers the bottom 22 pixels of the edit widget (58 + 22 = 80).
     */
    private static final String SCENE = "<scene>"
            + "<edit-profile-picture-widget id='profile-picture-widget' frame='{{0,0},{80,80}}'><view>"
            + "<imageview id='primary-profile-picture-view' frame='{{0,0},{80,80}}'/>"
            + "<button id='add-picture-button' frame='{{0,58},{80,22}}' title='Change' onTap='changePicture'/>"
            + "</view></edit-profile-picture-widget>"
            + "<user-profile-picture-widget id='user-picture' frame='{{100,0},{80,80}}'>"
            + "<imageview frame='{{0,0},{80,80}}'/>"
            + "</user-profile-picture-widget>"
            + "</scene>";

    /** The scene hands results to its picture widget, as the account scene does. */
    public static class PictureScene extends RaveSceneContext {
        EditProfilePictureWidget editWidget;

        public PictureScene(Activity activity) {
            super(activity);
        }

        @Override
        public ViewGroup createDefaultRootView() {
            ViewGroup root = super.createDefaultRootView();
            loadSceneXML("ProfilePicture.xml", root);
            return root;
        }

        /**
         * The edit widget is fed the result first. editWidget must be assigned before any result
         * arrives, which setUp does right after the scene is shown; otherwise this call would
         * throw a NullPointerException.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            editWidget.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }

        <T> T widget(String id, Class<T> type) {
            for (IXMLSceneConcreteViewBuilder builder : findBuildersById(id)) {
                if (type.isInstance(builder)) {
                    return type.cast(builder);
                }
            }
            throw new AssertionError("no " + id);
        }
    }

    private Activity activity;
    private PictureScene scene;
    private final List<Object> picked = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        SceneFiles.newAssetsContext();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneFiles.write(activity, "resources/default/ProfilePicture.xml", SCENE);
        RaveTestSdk.start();
        MidaLor.onStart(activity);

        scene = new PictureScene(activity);
        SceneFiles.showInView(activity, scene);
        // The lookup and setSceneContext come after showInView, because builders only exist once
        // the scene XML has been loaded.
        scene.editWidget = scene.widget("profile-picture-widget", EditProfilePictureWidget.class);
        scene.editWidget.setSceneContext(scene);
        scene.editWidget.setListener(new EditProfilePictureWidget.ProfilePictureListener() {
            @Override
            public void profilePictureSelected(String profileImageUri) {
                picked.add(profileImageUri);
            }

            @Override
            public void onError(RaveException e) {
                picked.add(e);
            }
        });
    }

    @After
    public void tearDown() {
        RaveTestSdk.stop();
    }

    /**
     * Only the centre pixel is sampled, with slack (blue above 200, red below 60), so a JPEG round
     * trip that shifts colours slightly still passes. The pixel's hex value serves as the failure
     * message.
     */
    private static void assertBlue(Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    @Test
    public void aPickedPictureIsUploadedAndShownFromTheUsersPictureUrl() throws Exception {
        File gallery = SceneFiles.write(activity, "gallery/me.png", SceneFiles.png(40, 40, Color.BLUE));

        // changePicture: the gallery picker, started for a result through the proxy activity.
        // Universal Image Loader 1.8 holds the view of loadImage weakly and drops the load when a GC
        // collects it meanwhile; the picture is then picked again, as a user would.
        for (int i = 0; i < 3 && picked.isEmpty(); i++) {
            // Each try clicks Change, builds the proxy activity from the intent the widget
            // started, and checks that the proxy forwarded an ACTION_PICK with the widget's
            // request code.
            scene.findViewByXMLId("add-picture-button").performClick();
            RaveUniversalActivity proxy = Robolectric.buildActivity(RaveUniversalActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            ShadowActivity.IntentForResult pick = shadowOf(proxy).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals(EditProfilePictureWidget.GET_PROFILE_PICTURE, pick.requestCode);
            // Feeding RESULT_OK with the gallery file's URI back to the proxy is what routes the
            // result to the scene's onActivityResult, and through it to the edit widget.
            shadowOf(proxy).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
            // The listener is reached through posted work, so the loop idles the main looper in 5
            // ms steps for at most 3 seconds per try.
            long end = System.currentTimeMillis() + 3000;
            while (picked.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        }
        // After up to three tries the listener must have fired. On failure picked would hold a
        // RaveException, which the String cast below would reject.
        assertFalse(picked.isEmpty());

        // the picked image, as a JPEG of its own
        String path = (String) picked.get(0);
        // The widget hands back a path to a new JPEG file rather than the PNG's URI. Its 40 pixel
        // width, the same as the source, shows the image was not resized.
        assertTrue(path.endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(path);
        assertEquals(40, jpeg.getWidth());
        assertBlue(jpeg);

        // The upload is expected to finish with no error, after which the current user's picture
        // URL points at the local backend on 127.0.0.1.
        assertNull(RaveTestSdk.complete(listener -> scene.editWidget.uploadPhoto(path, listener)));
        String url = MidaLor.getCurrentUser().getPictureURL();
        assertTrue(url, url.startsWith("http://127.0.0.1:"));

        final ImageView shown = (ImageView) scene.findViewByXMLId("user-picture");
        scene.widget("user-picture", UserProfilePictureWidget.class).setUser(MidaLor.getCurrentUser());
        // setUser starts the load from the user's URL, and the wait ends only once the ImageView
        // holds a BitmapDrawable.
        RaveTestSdk.await(() -> shown.getDrawable() instanceof BitmapDrawable);
        assertBlue(((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void offlineTheWidgetOpensNoPickerAndSaysSo() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Setting both mobile and Wi-Fi network info to null leaves the shadow ConnectivityManager
        // with no network for the widget to find.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        scene.findViewByXMLId("add-picture-button").performClick();

        // No activity is started. The error reaches the listener inside performClick itself, since
        // nothing is idled before picked.get(0) is read.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(picked.get(0) instanceof RaveNoNetworkException);
    }
}
