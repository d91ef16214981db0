/*
 * Keeps the list of downloaded videos as one serialized ArrayList in MainApp.fileCache under
 * "download_list_video". Each method reads the whole list, changes it and writes all of it back.
 * Entries are matched by id compared with TextUtils.equals.
 */
package com.brilezo.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.brilezo.base.MainApp;
import com.brilezo.bean.DownloadVideoBean;

import java.util.ArrayList;

public class DownloadListStore {

    /**
     * Ignores a null download and any download whose id is already listed, so ids stay unique; a
     * missing list starts out empty.
     */
    public static void addDownload(DownloadVideoBean download) {
        if (download == null) {
            return;
        }
        ArrayList<DownloadVideoBean> downloadList = (ArrayList<DownloadVideoBean>) MainApp.fileCache.getObject("download_list_video");
        if (downloadList == null) {
            downloadList = new ArrayList<>();
        }
        for (DownloadVideoBean v : downloadList) {
            if (TextUtils.equals(v.id, download.id)) {
                return;
            }
        }
        downloadList.add(download);
        MainApp.fileCache.putObject("download_list_video", downloadList);
    }

    /**
     * Writes back a copy that leaves out every entry with a matching id. The list is rewritten
     * even when nothing matched.
     */
    public static void removeDownload(DownloadVideoBean download) {
        if (download == null) {
            return;
        }
        ArrayList<DownloadVideoBean> newDownloadList = new ArrayList<>();
        ArrayList<DownloadVideoBean> downloadList = (ArrayList<DownloadVideoBean>) MainApp.fileCache.getObject("download_list_video");
        if (downloadList == null) {
            downloadList = new ArrayList<>();
        }
        for (DownloadVideoBean v : downloadList) {
            if (!TextUtils.equals(v.id, download.id)) {
                newDownloadList.add(v);
            }
        }
        MainApp.fileCache.putObject("download_list_video", newDownloadList);
    }

    /**
     * Keeps only the entries whose file exists at the MD5-hashed path of their videoLink, and
     * saves that pruned list. Reading the list therefore also drops entries whose files were
     * deleted.
     */
    public static ArrayList<DownloadVideoBean> getDownloadList() {
        ArrayList<DownloadVideoBean> existing = new ArrayList<>();
        ArrayList<DownloadVideoBean> downloadList = (ArrayList<DownloadVideoBean>) MainApp.fileCache.getObject("download_list_video");
        if (downloadList == null) {
            downloadList = new ArrayList<>();
        }
        for (DownloadVideoBean v : downloadList) {
            if (FileUtils.isFileExists(VideoPaths.buildHashedUrlPath(v.videoLink))) {
                existing.add(v);
            }
        }
        MainApp.fileCache.putObject("download_list_video", existing);
        return existing;
    }

}
