/*
 * Holds a parsed playlist in memory; segments keep the order they were added in.
 */
package com.brilezo.utils.m3u8.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed playlist: the folder URL its segment lines are relative to, the key's IV and the
 * segments in order.
 */
public class M3u8Playlist {

    private String baseUrl;
    private String iv;
    /**
     * Final and created empty, so getSegments never returns null; it returns this live list, not a
     * copy.
     */
    private final List<TsSegment> segments = new ArrayList<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void addSegment(TsSegment segment) {
        segments.add(segment);
    }

    public List<TsSegment> getSegments() {
        return segments;
    }
}
