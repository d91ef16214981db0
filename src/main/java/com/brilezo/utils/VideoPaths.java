/*
 * Builds local file paths from video URLs, mostly naming the file after the URL's MD5 under an
 * AppPaths root, and classifies URLs by their extension.
 */
package com.brilezo.utils;

import com.brilezo.base.AppPaths;
import com.brilezo.http.net.Md5Utils;
import com.brilezo.utils.m3u8.M3u8Downloader;

import java.io.File;

public class VideoPaths {

    /**
     * Drops any query string, then returns the text from the last dot: "a/b.m3u8?x=1" gives
     * ".m3u8". With no dot, substring(-1) throws and "" is returned.
     */
    public static String getExtension(String url) {
        String ext = "";
        try {
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
            ext = url.substring(url.lastIndexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext;
    }

    public static boolean isM3u8(String url) {
        return ".m3u8".equals(getExtension(url));
    }

    /**
     * Appends the raw URL to dataRoot without hashing it.
     */
    public static String buildUrlPath(String url) {
        return AppPaths.dataRoot + url;
    }

    public static String buildHashedUrlPath(String url) {
        return AppPaths.dataRoot + Md5Utils.md5(url);
    }

    public static String buildM3u8TempPath(String url) {
        return AppPaths.externalStorageRoot + File.separator + "m3u8temp" + File.separator + Md5Utils.md5(url);
    }

    public static String buildAdPath(String url) {
        return M3u8Downloader.cacheDir + File.separator + Md5Utils.md5(url);
    }
}
