// Stand-in for OkServer 2's OkDownload (not served by any registry): the download tasks by tag,
// the folder new tasks download into, and the pool that runs them.
package com.lzy.okserver;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OkDownload {
    private static final OkDownload instance = new OkDownload();
    /**
     * Null until setFolder, unlike OkDownload, which starts at the download folder on external
     * storage.
     */
    private String folder;
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    // The queue is unbounded, so the core pool size is the number of downloads that run at once.
    private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3, Integer.MAX_VALUE,
            60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, "OkDownload");
                thread.setDaemon(true);
                return thread;
            });

    public static OkDownload getInstance() {
        return instance;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    /** The task under {@code tag}; a new one downloading {@code request} into the folder if none. */
    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        DownloadTask task = instance.getTask(tag);
        if (task == null) {
            Progress progress = new Progress();
            progress.tag = tag;
            progress.folder = instance.folder;
            progress.request = request;
            task = new DownloadTask(progress);
            instance.tasks.put(tag, task);
        }
        return task;
    }

    public DownloadTask getTask(String tag) {
        return tasks.get(tag);
    }

    /** Makes a task for each saved progress that has none. */
    public static void restore(List<Progress> saved) {
        for (Progress progress : saved) {
            if (instance.getTask(progress.tag) == null) {
                instance.tasks.put(progress.tag, new DownloadTask(progress));
            }
        }
    }
}
