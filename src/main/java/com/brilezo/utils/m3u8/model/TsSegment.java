/*
 * Immutable pair of a segment's relative URL and its duration.
 */
package com.brilezo.utils.m3u8.model;

/**
 * One segment line of a playlist, as written there (relative to the playlist's base URL).
 */
public class TsSegment {

    private final String url;
    private final float duration;

    public TsSegment(String url, float duration) {
        this.url = url;
        this.duration = duration;
    }

    /**
     * CacheItem uses this both as the download path and as the local file name.
     */
    public String getUrl() {
        return url;
    }
}
