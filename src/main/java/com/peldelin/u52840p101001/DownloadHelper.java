/*
 * Downloads a URL into a file on a new thread and keeps the outcome in a volatile status that
 * other threads can read. It reports Started synchronously on the caller's thread before that
 * thread starts, then either Success or Failed from the download thread. Callers that need the
 * result can join the returned thread.
 */
package com.peldelin.u52840p101001;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Downloads a URL to a file on a thread of its own and tells its callback (on that thread). */
public class DownloadHelper {
    private final String url;
    private final File file;
    private final DownloadHelperCallback callback;
    /**
     * Starts as NOT_DOWNLOADED and is set before each callback, so a callback that calls getStatus
     * sees the final value.
     */
    private volatile DownloadStatus status = DownloadStatus.NOT_DOWNLOADED;

    public DownloadHelper(String url, File file, DownloadHelperCallback callback) {
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    public File getFile() {
        return file;
    }

    DownloadStatus getStatus() {
        return status;
    }

    /** Starts the download and returns its thread. */
    public Thread start() {
        callback.DownloadHelperCallbackStarted(this);
        Thread thread = new Thread() {
            public void run() {
                try (InputStream in = new URL(url).openStream();
                        FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    // The loop ends at end of stream, when read returns -1.
                    while ((count = in.read(buffer)) > 0)
                        out.write(buffer, 0, count);
                    out.close();
                    in.close();
                    status = DownloadStatus.SUCCESS;
                    callback.DownloadHelperCallbackSuccess(DownloadHelper.this);
                } catch (Exception e) {
                    status = DownloadStatus.FAILED;
                    callback.DownloadHelperCallbackFailed(DownloadHelper.this, e.toString());
                }
            }
        };
        thread.start();
        return thread;
    }
}
