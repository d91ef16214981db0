// Stand-in for OkGo 3's DownloadManager (not served by any registry): the saved download tasks'
// progress, kept in memory for the life of the process.
package com.lzy.okgo.db;

import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    private final Map<String, Progress> saved = new LinkedHashMap<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public synchronized List<Progress> getAll() {
        return new ArrayList<>(saved.values());
    }

    /** Saves the progress under its tag, in place of any saved before. */
    public synchronized void save(Progress progress) {
        saved.put(progress.tag, progress);
    }
}
