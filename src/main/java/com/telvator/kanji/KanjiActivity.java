package com.telvator.kanji;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.telvator.bfglib.bfgActivity;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.kanji.ExpansionDownloader.GoogleDownloader;
import com.telvator.kanji.ExpansionDownloader.GoogleDownloaderService;

/**
 * The game's start activity. It reads game.properties, starts the game library and the Java
 * wrappers the native engine calls, and shows the engine's surface in a RelativeLayout, where
 * MgAndroidTools puts its loading spinner.
 */
public class KanjiActivity extends bfgActivity {

	private static final String TAG = "MARIAGLORUM";

	/**
	 * Salt of the expansion-file licence check. This build has no licensing (the check always
	 * refuses), so it carries no value of its own.
	 */
	private static final byte[] SALT = new byte[20];

	private KanjiGLSurfaceView surfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// game.properties first: the store, keys and expansion files below come from it.
		KanjiProperies.initializeWithAssets(getAssets());
		// bfgActivity.onCreate reports this activity, and a push message that opened it, to
		// bfgManager, so the library is set up before it runs.
		bfgManager.initializeWithActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);

		surfaceView = new KanjiGLSurfaceView(this);
		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(surfaceView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		// BfgLibWrapper registers with the notification center that bfgManager set up.
		BfgLibWrapper.initializeWithActivity(this, savedInstanceState);
		MgReporting.initializeWithActivity(this, savedInstanceState);
		MgAndroidTools.initializeWithActivity(this, savedInstanceState);
		AmazonLibWrapper.initializeWithActivity(this, savedInstanceState);
		initializeDownloader(savedInstanceState);
	}

	/**
	 * Hands the licensing data and the expansion files named in game.properties to the
	 * downloader, and starts the download when a file is missing.
	 */
	private void initializeDownloader(Bundle savedInstanceState) {
		GoogleDownloader.initializeWithActivity(this, savedInstanceState);
		GoogleDownloader downloader = GoogleDownloader.sharedInstance();
		downloader.setLicensingInfo(KanjiProperies.getGooglePublicKey(), SALT);
		if (KanjiProperies.getMainObbFileVersion() > 0) {
			downloader.addExpansionFileInfo(true, KanjiProperies.getMainObbFileVersion(), KanjiProperies.getMainObbFileSize());
		}
		if (KanjiProperies.getPatchObbFileVersion() > 0) {
			downloader.addExpansionFileInfo(false, KanjiProperies.getPatchObbFileVersion(), KanjiProperies.getPatchObbFileSize());
		}

		// Without any expansion file there is nothing to check or fetch.
		if (downloader.getExpansionApkFiles() != null && !downloader.expansionFilesDelivered(this)) {
			Intent launchIntent = new Intent(this, KanjiActivity.class);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			try {
				DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, GoogleDownloaderService.class);
			} catch (PackageManager.NameNotFoundException e) {
				Log.v(TAG, "Unable to start the expansion file download: " + e.getMessage(), e);
			}
		}
	}

	public KanjiGLSurfaceView getSurfaceView() {
		return surfaceView;
	}

	/**
	 * Called by the engine (MgAndroidTools.shutdownApp) from its own thread.
	 */
	public void shutdownApp() {
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		surfaceView.onResume();
		MgReporting.resume();
		AmazonLibWrapper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		surfaceView.onPause();
		MgReporting.pause();
		AmazonLibWrapper.onPause();
	}

	/**
	 * Google purchases finish here: the store's purchase screen answers with its request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!bfgPurchase.sharedInstance().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The wrappers are released before the library, since they unregister from its notification
	 * center; a new KanjiActivity then sets everything up again.
	 */
	@Override
	protected void onDestroy() {
		GoogleDownloader.destroy();
		AmazonLibWrapper.destroy();
		MgAndroidTools.destroy();
		MgReporting.destroy();
		BfgLibWrapper.destroy();
		BfgStringsWrapper.destroy();
		bfgManager.destroy();
		KanjiProperies.destroy();
		super.onDestroy();
	}
}
