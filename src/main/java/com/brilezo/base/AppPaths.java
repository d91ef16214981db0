/*
 * Holds static file-system paths that are built from the external storage directory when the class
 * is first loaded; dataRoot takes its base from M3u8Downloader.cacheDir.
 */
package com.brilezo.base;

import android.os.Environment;

import com.brilezo.utils.m3u8.M3u8Downloader;
import com.lzy.okgo.convert.FileConvert;

import java.io.File;

public class AppPaths {

    // external
    public static final String externalStorageRoot =
            Environment.getExternalStorageDirectory() +
                    FileConvert.DM_TARGET_FOLDER;
    /**
     * Starts empty and is not final, so it can be assigned at runtime.
     */
    public static String basePath = "";

    // data; storageRoot comes first, as M3u8Downloader.cacheDir reads it while dataRoot is set
    public static final String storageRoot =
            Environment.getExternalStorageDirectory() + File.separator;

    public static final String APKFileDir = storageRoot + "apk" + File.separator;

    public static final String dataRoot =
            M3u8Downloader.cacheDir + File.separator;
}
