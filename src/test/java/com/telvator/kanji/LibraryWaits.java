package com.telvator.kanji;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telvator.bfglib.bfgConsts;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.util.function.BooleanSupplier;

/**
 * Waits for what the game library and the social SDK do off the main thread and hand back to it.
 */
final class LibraryWaits {

	private LibraryWaits() {
	}

	/** Runs the main thread until done holds, for at most 10 s. */
	static void until(String what, BooleanSupplier done) throws InterruptedException {
		for (int waited = 0; !done.getAsBoolean(); waited += 20) {
			if (waited > 10000) {
				fail("no " + what + " after 10 s");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Waits until bfgUDIDManager has stored the device id and announced it (which starts the
	 * reporting session); its lookup runs on a thread of its own after each resume.
	 */
	static void awaitDeviceId() throws InterruptedException {
		until("device id", () -> !bfgConsts.INVALID_BFGUDID.equals(bfgUtils.bfgUDID()));
	}
}
