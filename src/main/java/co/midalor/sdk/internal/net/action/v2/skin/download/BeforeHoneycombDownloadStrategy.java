/*
 * Downloads the skin on a plain new thread into the gg_skin folder of the app's internal cache.
 * When the copy succeeds, it announces completion with the SDK's custom broadcast, which carries
 * the file's absolute path for the result receiver.
 */
package co.midalor.sdk.internal.net.action.v2.skin.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

public class BeforeHoneycombDownloadStrategy extends DownloadStrategy {

	private FileDownloadingRunnable runnable;

	public BeforeHoneycombDownloadStrategy(Context context, Uri uri) {
		// Passing true selects the internal cache, so this path does not depend on external
		// storage.
		Uri destinationUri = getDestinationUri(context, true);
		String path = destinationUri.getPath();
		runnable = new FileDownloadingRunnable(uri, path);
		runnable.setOnFileDownloadedListener(new MyOnFileDownloadedListener(context));
	}

	@Override
	public void startDownloading() {
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Class that handle file downloaded record
	 */
	private class MyOnFileDownloadedListener implements FileDownloadingRunnable.OnFileDownloadedListener {

		private Context context;

		public MyOnFileDownloadedListener(Context context) {
			this.context = context;
		}

		@Override
		public void onFileDownloaded(String filePath) {
			// Runs on the download thread. Looper.prepare may be called only once per thread, and
			// each startDownloading creates a new thread, so it runs once per thread here.
			Looper.prepare();
			Intent intent = new Intent();
			intent.setAction("co.midalor.sdk.net.action.DOWNLOAD_COMPLETE");
			Bundle bundle = new Bundle();
			bundle.putString("gg_skin_file_path_bundle_key", filePath);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		}
	}

}
