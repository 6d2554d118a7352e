package com.telvator.kanji;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.Helpers;
import com.telvator.kanji.ExpansionDownloader.GoogleDownloader;
import com.telvator.kanji.ExpansionDownloader.GoogleDownloaderService;
import com.telvator.kanji.engine.KanjiTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A game built with a main expansion file (version 3, 1000 bytes) checks at start that the
 * file is on the device at its size, and starts the expansion download service when it is not.
 */
@Config(shadows = {ExpansionFilesTest.GameWithMainObb.class})
public class ExpansionFilesTest extends KanjiTestBase {

	/** game.properties as a build with google.obb.main.version=3 and google.obb.main.size=1000 writes it. */
	@Implements(KanjiProperies.class)
	public static class GameWithMainObb {
		@Implementation
		protected static int getMainObbFileVersion() {
			return 3;
		}

		@Implementation
		protected static long getMainObbFileSize() {
			return 1000;
		}
	}

	@Test
	public void deliveredOnlyAtItsSizeAndTheDownloadStartedWhenMissing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File obb = new File(Helpers.generateSaveFileName(app, "main.3." + app.getPackageName() + ".obb"));
		obb.delete();

		launch();
		assertTrue(startedServices().contains(GoogleDownloaderService.class.getName()));
		GoogleDownloader downloader = GoogleDownloader.sharedInstance();
		assertFalse(downloader.expansionFilesDelivered(app));

		obb.getParentFile().mkdirs();
		write(obb, 999);
		assertFalse("a file of another size is not delivered", downloader.expansionFilesDelivered(app));
		write(obb, 1000);
		assertTrue(downloader.expansionFilesDelivered(app));
		close();

		// started again with the file in place: nothing to download
		launch();
		assertFalse(startedServices().contains(GoogleDownloaderService.class.getName()));
	}

	/** The classes of the services started since the last call. */
	private static List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		Application app = RuntimeEnvironment.getApplication();
		for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
			names.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
		}
		return names;
	}

	private static void write(File file, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
	}
}
