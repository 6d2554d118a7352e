/*
 * Unzips a skin archive in the background, given its path in the start intent, into the default
 * skin directory. A start with no path or a missing file stops that request at once. Otherwise the
 * old directory contents are deleted synchronously, and an UnzippingAsyncTask extracts the
 * archive. When it finishes, MyOnUnzipListener stops the service for that start request and resets
 * RaveAssetsContext's cached resources so the new skins are read.
 */
package co.midalor.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.internal.net.action.v2.skin.UnzippingAsyncTask;

import java.io.File;

public class RaveSkinUnzippingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// not using binding
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// retrieve the path to the zip file that
		// contains the new set of skins to unzip
		// and place in their default location
		String zipFilePath = intent == null ? null : intent.getStringExtra("gg_skin_file_path_bundle_key");

		// check if the path is null or the file doesn't exist
		if (TextUtils.isEmpty(zipFilePath) || !new File(zipFilePath).exists()) {
			// terminate this service
			stopSelf(startId);

		} else {
			// unzip the file
			unzipFile(new File(zipFilePath), startId);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Deletion runs on the calling thread before the task starts, so the archive always lands in
	 * an emptied directory.
	 */
	private void unzipFile(File zipFile, int startId) {

		// get the default target directory
		File defaultTargetDir = getDefaultTargetDirectory();

		// delete previous data existing in the default location
		deleteFiles(defaultTargetDir.listFiles());

		// unzip file
		UnzippingAsyncTask task = new UnzippingAsyncTask(this, defaultTargetDir);
		// The listener carries startId so that completion stops exactly this start request.
		task.setOnUnzipFinishListener(new MyOnUnzipListener(this, startId));
		task.execute(new File[] { zipFile });

	}

	private File getDefaultTargetDirectory() {
		File targetDirectory = new File(Constants.getSkinDefaultDirectoryPath(this));
		targetDirectory.mkdirs();
		targetDirectory.mkdir();
		return targetDirectory;
	}

	/**
	 * Depth-first removal: a directory's children are deleted before the directory itself, because
	 * File.delete fails on a non-empty directory. A null array, which listFiles returns for a
	 * non-directory or on an I/O error, is ignored.
	 */
	private static void deleteFiles(File[] files) {
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFiles(f.listFiles());
				}
				f.delete();
			}
		}
	}

	private class MyOnUnzipListener implements UnzippingAsyncTask.OnUnzipFinishListener {

		// keep track of this service so we can
		// reset the cached resources and stop
		// this service
		private RaveSkinUnzippingService service;
		private int startId;

		// constructor
		public MyOnUnzipListener(RaveSkinUnzippingService service, int startId) {
			this.service = service;
			this.startId = startId;
		}

		@Override
		public void onUnzipFinish(File[] unzippedFiles) {

			// stop this service for good
			if (service != null) {
				// stopSelf(startId) stops the service only if no newer start arrived since, so an
				// overlapping unzip request keeps it running.
				service.stopSelf(startId);
			}

			// reset cached resources in RaveAssetsContext
			// in order to get the latest values
			RaveAssetsContext.getInstance().resetCachedResources();
		}

	}
}
