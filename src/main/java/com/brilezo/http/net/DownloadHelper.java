/*
 * Configures the shared OkDownload downloader and builds download tasks whose finished file is
 * named after the MD5 of its URL. configureDownloader sets the folder and core thread count on the
 * singleton. createDownloadTask registers a task keyed by that MD5 and has it write under a
 * temporary name. Its listener renames the file on finish or deletes the temporary file on error.
 */
package com.brilezo.http.net;

import com.blankj.utilcode.util.FileUtils;
import com.brilezo.base.AppPaths;
import com.brilezo.utils.Logger;
import com.brilezo.utils.VideoPaths;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;

/** OkGo-based downloading. */
public class DownloadHelper {

    /** Configure the global OkDownload instance. */
    public static OkDownload configureDownloader(int threadCount) {
        OkDownload okDownload = OkDownload.getInstance();
        // Every task writes into AppPaths.dataRoot.
        okDownload.setFolder(AppPaths.dataRoot);
        okDownload.getThreadPool().setCorePoolSize(threadCount);
        return okDownload;
    }

    /**
     * Create a download task. The file is downloaded under a temporary name and renamed to the
     * md5 of the source url when finished.
     */
    public static DownloadTask createDownloadTask(String url) {
        // The MD5 serves as both the task tag and the final file name, so the same URL always maps
        // to the same task and file.
        String name = Md5Utils.md5(url);
        // The temporary name is the MD5 with "temp" appended.
        final String tempName = name + "temp";
        DownloadTask task = OkDownload.request(name, OkGo.<File>get(url));

        task.fileName(tempName);
        // save stores the task before a listener with the same tag is registered; the task is
        // returned unstarted.
        task.save().register(new DownloadListener(name) {
            @Override
            public void onStart(Progress progress) {
            }

            @Override
            public void onProgress(Progress progress) {
            }

            @Override
            public void onError(Progress progress) {
                Logger.log("downloadImag-->", "error");
                try {
                    // Removes the partial file at the path VideoPaths.buildUrlPath gives for the
                    // temporary name; failures are only printed.
                    FileUtils.delete(VideoPaths.buildUrlPath(tempName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progress.exception.printStackTrace();
            }

            @Override
            public void onFinish(File file, Progress progress) {
                onFileFinished(file, progress);
            }

            @Override
            public void onRemove(Progress progress) {
            }

            public void onFileFinished(File file, Progress progress) {
                Logger.log("downloadImag-->", "finish");
                try {
                    // Renames the downloaded file to the bare MD5 name, then deletes whatever
                    // remains at the temporary path.
                    FileUtils.rename(file, name);
                    FileUtils.delete(VideoPaths.buildUrlPath(tempName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return task;
    }

}
