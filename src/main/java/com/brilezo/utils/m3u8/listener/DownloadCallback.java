/*
 * Listener that CacheItem calls during a download: onStart when a run begins, then per-segment and
 * speed updates, and onFinish or onError at the end.
 */
package com.brilezo.utils.m3u8.listener;

/**
 * Progress of one m3u8 download, called on the main thread.
 */
public interface DownloadCallback {

    void onStart();

    /**
     * @param itemFileSize size of the segment just stored
     * @param totalTs      number of segments in the playlist
     * @param curTs        segments stored so far
     */
    void onTsProgress(long itemFileSize, int totalTs, int curTs);

    /**
     * Called about once a second while bytes arrive.
     *
     * @param bytes bytes of the segments stored so far plus those read since
     */
    void onSpeedUpdate(long bytes);

    void onFinish();

    /**
     * Not called for a run that was paused or replaced.
     */
    void onError(Throwable e);
}
