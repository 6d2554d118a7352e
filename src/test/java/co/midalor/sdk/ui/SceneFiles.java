package co.midalor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.internal.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * Scene files for the tests, written into the skin folder (Constants.getSkinDefaultDirectoryPath),
 * which RaveAssetsContext searches before the packaged assets.
 */
public final class SceneFiles {

    private SceneFiles() {
    }

    /**
     * RaveAssetsContext is a process-wide singleton that keeps the skin folder of the first context it
     * saw, while Robolectric gives every test a new files folder: each test starts with a new one.
     */
    public static void newAssetsContext() throws Exception {
        Field instance = RaveAssetsContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Shows the scene in a view of its own over the activity, as the SDK's scene hosts do. */
    public static SceneContextView showInView(Activity activity, RaveSceneContext scene) {
        SceneContextView view = new SceneContextView(activity);
        view.setSceneContext(scene);
        scene.setSceneContextView(view);
        view.show();
        return view;
    }

    /** Writes a file under the skin folder, at a path such as "resources/default/Main.xml". */
    public static File write(Context context, String path, byte[] content) throws IOException {
        File file = new File(Constants.getSkinDefaultDirectoryPath(context), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content);
        } finally {
            out.close();
        }
        return file;
    }

    public static File write(Context context, String path, String text) throws IOException {
        return write(context, path, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A PNG of one colour. */
    public static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
