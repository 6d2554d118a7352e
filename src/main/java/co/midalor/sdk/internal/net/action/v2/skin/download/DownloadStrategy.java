/*
 * Base class for the two download strategies. Subclasses start the download, and both can share
 * the gg_skin destination folder, which is created on demand under the internal or external cache.
 */
package co.midalor.sdk.internal.net.action.v2.skin.download;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public abstract class DownloadStrategy {

    public abstract void startDownloading();

    protected static Uri getDestinationUri(Context context, boolean useInternalStorage) {
        Uri destinationURI = Uri.fromFile(getCacheDir(context, useInternalStorage));

        destinationURI = destinationURI.buildUpon().appendPath("gg_skin").build();
        File file = new File(destinationURI.getPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        return destinationURI;
    }

    private static File getCacheDir(Context context, boolean useInternalStorage) {
        // The external cache can be null, for example when storage is unavailable, so the internal
        // cache is used instead.
        File cacheDir = useInternalStorage ? context.getCacheDir() : context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir;
    }
}
