package com.telvator.bfglib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.telvator.bfgserver.BfgServerStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * The game downloads its data from the data host named by data_url: a partial file is
 * resumed with a Range request, the game's callback follows the status and size, and a stopped
 * download ends as interrupted by the user.
 */
public class DownloadTest extends BfgServerTestBase {

	private final List<String> seen = new ArrayList<String>();

	@Test
	public void resumedByRangeThenAStoppedOne() throws Exception {
		byte[] data = packData();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		server.putFile(pkg + "/levels/pack1.dat", data);
		File file = resumeFromAThird(data, server.url(BfgServerStandIn.DATA));
		String range = null;
		for (BfgServerStandIn.Request request : server.requests()) {
			if (request.path.endsWith("/levels/pack1.dat")) {
				range = request.range;
			}
		}
		assertEquals("bytes=100000-", range);
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		assertEquals("after completion the download is no longer listed", bfgDownload.DOWNLOAD_STATUS_UNLISTED, bfgDownload.getDownloadStatus("levels/pack1.dat"));

		// a host that sends the first part and then waits: the game stops the download meanwhile
		final CountDownLatch release = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2000);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[1000]);
			out.flush();
			try {
				release.await();
				out.write(new byte[1000]);
			} catch (Exception e) {
				// the game hung up
			}
			exchange.close();
		});
		slow.start();
		try {
			bfgSettings.set("data_url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/data");
			seen.clear();
			watch("big.dat");
			final File big = new File(bfgDownload.getLocalStoragePath(), "big.dat");
			assertTrue(bfgDownload.beginDownload("big.dat", big.getPath(), false));
			runStartedService(bfgDownloadService.class);
			await("the first part", new Callable<Boolean>() {
				public Boolean call() {
					return seen.contains(bfgDownload.DOWNLOAD_STATUS_IN_PROGRESS + " 1000");
				}
			});
			bfgDownload.stopDownload("big.dat");
			release.countDown();
			awaitSeen(bfgDownload.DOWNLOAD_STATUS_INTERRUPTED_BY_USER + " 2000");
		} finally {
			release.countDown();
			slow.stop(0);
		}
	}

	/** A host that ignores the Range request sends the whole file with 200: it replaces the part. */
	@Test
	public void aResumeThatGetsTheWholeFileKeepsItWhole() throws Exception {
		final byte[] data = packData();
		HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		whole.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, data.length);
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			exchange.close();
		});
		whole.start();
		try {
			File file = resumeFromAThird(data, "http://127.0.0.1:" + whole.getAddress().getPort() + "/data");
			assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		} finally {
			whole.stop(0);
		}
	}

	/** The 300000 bytes of levels/pack1.dat. */
	private static byte[] packData() {
		byte[] data = new byte[300000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		return data;
	}

	/** The game resumes levels/pack1.dat from dataUrl, a third of it already here from an earlier run, until it completes. */
	private File resumeFromAThird(byte[] data, String dataUrl) throws Exception {
		launch();
		setNetwork(true);
		bfgSettings.set("data_url", dataUrl);
		watch("levels/pack1.dat");
		File file = new File(bfgDownload.getLocalStoragePath(), "pack1.dat");
		FileOutputStream partial = new FileOutputStream(file);
		partial.write(data, 0, 100000);
		partial.close();
		assertTrue(bfgDownload.beginDownload("levels/pack1.dat", file.getPath(), true));
		runStartedService(bfgDownloadService.class);
		awaitSeen(bfgDownload.DOWNLOAD_STATUS_COMPLETED_SUCCESS + " 300000");
		return file;
	}

	/** The game's callback: it notes the status and size each time the status changes. */
	private void watch(final String relUrl) {
		bfgDownload.setDownloadStatusChangeCallback(new Runnable() {
			public void run() {
				seen.add(bfgDownload.getDownloadStatus(relUrl) + " " + bfgDownload.getDownloadSize(relUrl));
			}
		});
	}

	private void awaitSeen(final String statusAndSize) throws Exception {
		await(statusAndSize + " in " + seen, new Callable<Boolean>() {
			public Boolean call() {
				return seen.contains(statusAndSize);
			}
		});
	}
}
