// Stand-in for OkServer 2's DownloadListener (not served by any registry): told on the main
// thread of a task's start, progress, error and finish; a task keeps one listener per tag.
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

public abstract class DownloadListener {
    final String tag;

    public DownloadListener(String tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    /**
     * Never called here: this DownloadTask lacks OkServer's remove.
     */
    public abstract void onRemove(Progress progress);
}
