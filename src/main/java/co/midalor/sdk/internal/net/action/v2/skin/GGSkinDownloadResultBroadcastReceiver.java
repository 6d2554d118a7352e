/*
 * Reacts to two kinds of finished-download broadcasts and passes the skin file to the unzipping
 * service. The SDK's own action carries the path in a bundle extra; the pre-Honeycomb download
 * thread sends it. The system DownloadManager completion is examined only on API above 10, and
 * only when the download's MIME type equals the skin type set on the request. In both cases the
 * path must be non-empty and the file must exist on disk before RaveSkinUnzippingService is
 * started with that path.
 */
package co.midalor.sdk.internal.net.action.v2.skin;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import co.midalor.sdk.service.RaveSkinUnzippingService;
import co.midalor.util.logger.RaveLog;

import java.io.File;

public class GGSkinDownloadResultBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = GGSkinDownloadResultBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String fileName = null;
        String action = intent.getAction();
        RaveLog.i(TAG, "onReceive action:" + action);
        // The custom action comes from the in-process downloader, and its path is read under the
        // same bundle key that is later used to start the unzipping service.
        if (action.equals("co.midalor.sdk.net.action.DOWNLOAD_COMPLETE")) {
            action = intent.getAction();
            Bundle bundle = intent.getExtras();
            fileName = bundle.getString("gg_skin_file_path_bundle_key");
        } else {
            // DownloadManager exists only from API 11, so on older devices the system completion
            // broadcast is never examined.
            if (Build.VERSION.SDK_INT > 10) {
                if (action.equals("android.intent.action.DOWNLOAD_COMPLETE")) {
                    // The MIME type is looked up by download id; if the intent carries no id, -1
                    // is used.
                    String mimeType = getFileMimeType(context, getDownloadedFileId(intent));
                    RaveLog.i(TAG, "mimeType:" + mimeType);
                    Uri filePath = getDownloadedFilePath(context, intent);
                    RaveLog.i(TAG, "DownloadedFilePath:" + filePath);
                    // Only downloads enqueued with the skin MIME type pass this check; any other
                    // download that shares the system broadcast leaves fileName null, and the
                    // handler does nothing more.
                    if (filePath != null && "gg/skin/mime/type".equals(mimeType)) {
                        fileName = filePath.getPath();
                        RaveLog.i(TAG, "filePath:" + fileName);
                    }
                }
            }
        }

        RaveLog.i(TAG, "onReceive filename:" + fileName);
        // A null or empty path, or a file that no longer exists, ends the handler without starting
        // the service.
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file != null) {
                RaveLog.i(TAG, "onReceive file:" + file);
                if (file.exists()) {
                    RaveLog.i(TAG, "onReceive file:" + file + " exists:" + file);
                    startFileUnpackingService(context, fileName);
                }
            }
        }
    }

    /**
     * Passes the path under the same bundle key that the custom download broadcast uses.
     */
    private void startFileUnpackingService(Context context, String fileName) {
        RaveLog.i(TAG, "Skin file:" + fileName);
        Intent intent = new Intent(context, RaveSkinUnzippingService.class);
        Bundle bundle = new Bundle();
        bundle.putString("gg_skin_file_path_bundle_key", fileName);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     * @return path to downloaded file or null
     */
    @SuppressWarnings("javadoc")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Uri getDownloadedFilePath(Context context, Intent intent) {
        String action = intent.getAction();
        Uri filePath = null;
        // Any other action returns null; otherwise DownloadManager resolves the URI of the
        // finished download by id, with 0 used when the id extra is absent.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            filePath = downloadManager.getUriForDownloadedFile(downloadId);
        }
        return filePath;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public long getDownloadedFileId(Intent intent) {
        return intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public String getFileMimeType(Context context, long downloadId) {
        String filePath = null;
        // Below API 11 there is no DownloadManager, so null is returned and the receiver's MIME
        // check then fails.
        if (Build.VERSION.SDK_INT < 11) {
            filePath = null;
        } else {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            filePath = downloadManager.getMimeTypeForDownloadedFile(downloadId);
        }
        return filePath;
    }
}
