/*
 * Listener for a DownloadHelper that is told when a download starts, succeeds, or fails with an
 * error message.
 */
package com.peldelin.u52840p101001;

public interface DownloadHelperCallback {
    void DownloadHelperCallbackSuccess(DownloadHelper downloadHelper);
    void DownloadHelperCallbackFailed(DownloadHelper downloadHelper, String error);
    void DownloadHelperCallbackStarted(DownloadHelper downloadHelper);
}
