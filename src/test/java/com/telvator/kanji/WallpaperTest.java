/*
 * Tests `MgAndroidTools.saveWallpaper`. Given a path to a file, it moves the file into a folder
 * named after the package under external storage and records one `MediaStore` insert holding the
 * new path and the JPEG type. A path to a missing file leaves both the folder and the content
 * resolver untouched.
 */
package com.telvator.kanji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.telvator.kanji.engine.KanjiTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The engine hands over a wallpaper it wrote; the game moves it into the pictures folder
 * and adds it to the gallery.
 */
public class WallpaperTest extends KanjiTestBase {

	@Test
	public void wallpaperIsMovedIntoThePicturesFolderAndTheGallery() throws Exception {
		KanjiActivity activity = launch();
		final File source = new File(activity.getCacheDir(), "wallpaper_3.jpg");
		// The bytes need not form a real JPEG, since only a byte-for-byte copy is checked.
		byte[] image = "jpeg bytes".getBytes(StandardCharsets.US_ASCII);
		Files.write(source.toPath(), image);

		onEngineThread(() -> { MgAndroidTools.saveWallpaper(source.getPath()); return null; });

		File saved = new File(Environment.getExternalStorageDirectory(), "Mariaglorum/com.telvator.lltggoogfree/wallpaper_3.jpg");
		assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
		// The source being gone is what makes this a move rather than a copy.
		assertFalse(source.exists());

		// Robolectric's content resolver records inserts instead of running them, so the gallery
		// entry is checked from the recorded values.
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		ContentValues entry = inserts.get(0).getContentValues();
		assertEquals(saved.getPath(), entry.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("image/jpeg", entry.getAsString(MediaStore.Images.Media.MIME_TYPE));
	}

	@Test
	public void aMissingFileAddsNothingToTheGallery() throws Exception {
		KanjiActivity activity = launch();
		final File missing = new File(activity.getCacheDir(), "never_written.jpg");

		onEngineThread(() -> { MgAndroidTools.saveWallpaper(missing.getPath()); return null; });

		assertFalse(new File(Environment.getExternalStorageDirectory(), "Mariaglorum/com.telvator.lltggoogfree/never_written.jpg").exists());
		// No insert is recorded when there was no file to move.
		assertEquals(0, shadowOf(activity.getContentResolver()).getInsertStatements().size());
	}
}
