/*
 * Package-private enum of three download states, visible only inside this package.
 */
package com.peldelin.u52840p101001;

enum DownloadStatus {
    NOT_DOWNLOADED,
    SUCCESS,
    FAILED
}
