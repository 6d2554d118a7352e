package co.midalor.sdk.internal.net.action.v2.skin;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import co.midalor.sdk.internal.net.action.v2.skin.download.BeforeHoneycombDownloadStrategy;
import co.midalor.sdk.internal.net.action.v2.skin.download.DownloadStrategy;
import co.midalor.sdk.internal.net.action.v2.skin.download.HoneycombAndAboveDownloadStartegy;

/**
 * Class that download a skin file from URL
 *
 * @see DownloadManager
 */
public class GGSkinDownloader {

    private static String[] goodExternalStorageStates = {"checking", "mounted"};

    /**
     * Downloads a skin file
     *
     * @param context The context
     * @param uri     uri of skin file
     */
    public void downloadSkin(Context context, Uri uri) {
        downloadSkin(context, uri, null);
    }

    /**
     * Downloads a skin file with title in notification (if supported)
     *
     * @param context The context
     * @param uri     uri of skin file
     * @param title   title for notification
     */
    public void downloadSkin(Context context, Uri uri, String title) {
        DownloadStrategy strategy = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || "https".equals(uri.getScheme()) && Build.VERSION.SDK_INT < 14 || !isExternalStorageAvaliable()) {
            strategy = new BeforeHoneycombDownloadStrategy(context, uri);
        } else {
            strategy = new HoneycombAndAboveDownloadStartegy(context, uri, title);
        }
        strategy.startDownloading();
    }

    /**
     * Checks state of external storage
     *
     * @return true if it possible download files to external storage, false otherwise
     */
    private boolean isExternalStorageAvaliable() {
        final String state = Environment.getExternalStorageState();

        for (String goodState : goodExternalStorageStates) {
            if (goodState.equals(state)) {
                return true;
            }
        }
        return false;
    }
}
