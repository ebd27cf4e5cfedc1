/*
 * Checks DownloadHelper's callbacks and status against a local HTTP server. A served path is
 * written to the temp file byte for byte, with Started then Success. A path the server does not
 * know gives Started then Failed with a FileNotFoundException message. Joining the returned thread
 * makes the assertions wait for the download thread's callbacks.
 */
package com.peldelin.u52840p101001;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DownloadHelperTest {
	/**
	 * Started is added on the test thread and the others on the download thread; the list is read
	 * only after join.
	 */
	private final List<String> told = new ArrayList<String>();
	private final DownloadHelperCallback callback = new DownloadHelperCallback() {
		public void DownloadHelperCallbackSuccess(DownloadHelper downloadHelper) {
			told.add("Success");
		}

		public void DownloadHelperCallbackFailed(DownloadHelper downloadHelper, String error) {
			told.add("Failed " + error);
		}

		public void DownloadHelperCallbackStarted(DownloadHelper downloadHelper) {
			told.add("Started");
		}
	};

	@Test
	public void downloadsToTheFileOrTellsTheError() throws Exception {
		LocalServer server = new LocalServer();
		byte[] body = "file contents".getBytes();
		File file = File.createTempFile("download", ".txt");
		DownloadHelper helper = new DownloadHelper(server.put("/file.txt", "text/plain", body), file, callback);
		helper.start().join();
		assertEquals(List.of("Started", "Success"), told);
		assertEquals(DownloadStatus.SUCCESS, helper.getStatus());
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));

		told.clear();
		// The same file is reused; only the callbacks and status are checked for the failing
		// download.
		helper = new DownloadHelper(server.url("/missing.txt"), file, callback);
		helper.start().join();
		assertEquals("Started", told.get(0));
		// The server's 404 for an unknown path surfaces from URL.openStream as
		// FileNotFoundException, which e.toString() names first.
		assertTrue(told.get(1), told.get(1).startsWith("Failed java.io.FileNotFoundException"));
		assertEquals(DownloadStatus.FAILED, helper.getStatus());
		server.stop();
	}
}
