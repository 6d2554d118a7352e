package co.midalor.sdk.internal;

import android.content.Context;

import java.io.File;

/**
 * Constants shared by the SDK internals.
 */
public class Constants {

    /**
     * The folder the downloaded skin is unpacked into, in the app's private files.
     */
    public static String getSkinDefaultDirectoryPath(Context context) {
        return new File(context.getFilesDir(), "skin").getAbsolutePath();
    }
}
