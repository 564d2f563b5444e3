/*
 * Download-phase callbacks: download needed, percentage progress, and the final success flag.
 */
package com.ralveria.c.update.app;

public interface AppUpdateCallback {
    void onNeedDownload();
    void onProgress(int percentage);
    void onDownloadEnd(boolean result);
}
