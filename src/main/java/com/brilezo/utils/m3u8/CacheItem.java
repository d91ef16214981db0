/*
 * Runs one m3u8 download on its own worker thread and passes its events to the listeners.
 * addListener starts a run when none is active. start waits for any earlier worker, then download
 * fetches the playlist, walks its segments in order, streams each missing segment to a temp file
 * and moves it into place. Every chunk and segment checks isRunning, so a pause or a newer worker
 * ends the old run without an event. Exceptions become STATUS_ERROR and onError, and byte totals
 * feed onSpeedUpdate at most once a second.
 */
package com.brilezo.utils.m3u8;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brilezo.utils.Logger;
import com.brilezo.utils.VideoPaths;
import com.brilezo.utils.m3u8.listener.DownloadCallback;
import com.brilezo.utils.m3u8.model.M3u8Playlist;
import com.brilezo.utils.m3u8.model.TsSegment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One m3u8 download, kept by TaskRegistry under the MD5 of its URL. It fetches the playlist and
 * key through M3u8Downloader, then each segment into cacheDir/&lt;id&gt;/ under the name the
 * rewritten playlist gives it. A segment is first written into VideoPaths.buildM3u8TempPath and
 * moved when complete; that folder is removed at the end, which is what marks the download as
 * finished. Segments already stored are kept, so a paused task goes on where it stopped.
 * Listeners are called on the main thread.
 */
public class CacheItem {

    public static final int STATUS_IDLE = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FINISH = 3;
    public static final int STATUS_ERROR = 4;

    private final String id;
    /**
     * Volatile because pause writes it from the caller's thread while the worker reads it.
     */
    private volatile int status;
    private String cacheDir;
    private String url;
    private final List<DownloadCallback> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The current worker. isRunning compares against it, so a replaced thread stops at its next
     * check.
     */
    private volatile Thread worker;
    /**
     * Byte total for the current run; only the worker thread writes it.
     */
    private long bytes;
    /**
     * elapsedRealtime of the last speed update.
     */
    private long lastSpeedTime;

    public CacheItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The playlist URL, the key the listeners were added under. */
    public String key() {
        return url;
    }

    /** Name of the local playlist. */
    public String name() {
        return id + ".m3u8";
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public boolean isActive() {
        return status == STATUS_LOADING;
    }

    /**
     * Adds a listener for the download of url and starts the download when it is not running.
     */
    public void addListener(String url, DownloadCallback callback) {
        // Each call overwrites the url, so the last listener added decides what the next run
        // downloads.
        this.url = url;
        listeners.add(callback);
        // During a run, the new listener simply joins it and gets only the events posted after
        // this point.
        if (!isActive()) {
            start();
        }
    }

    /** Stops the running download after the chunk being read. */
    public void pause() {
        if (isActive()) {
            // Only changes the status. The worker sees it at its next check and returns without
            // posting any event.
            status = STATUS_IDLE;
        }
    }

    private void start() {
        status = STATUS_LOADING;
        // The old worker is kept before being replaced; after replacement, its isRunning is false
        // for good.
        final Thread previous = worker;
        worker = new Thread(() -> {
            try {
                // A paused run may still be finishing its last chunk.
                if (previous != null) {
                    // Joining stops two runs from writing the same temp files at once.
                    previous.join();
                }
                download();
            } catch (Exception e) {
                Logger.log(id + " m3u8 error " + e);
                // A paused or replaced run reports no error.
                if (isRunning()) {
                    status = STATUS_ERROR;
                    post(c -> c.onError(e));
                }
            }
        });
        worker.start();
    }

    private boolean isRunning() {
        return status == STATUS_LOADING && worker == Thread.currentThread();
    }

    private void download() throws IOException {
        File tempDir = new File(VideoPaths.buildM3u8TempPath(url));
        tempDir.mkdirs();
        post(DownloadCallback::onStart);
        M3u8Playlist playlist = M3u8Downloader.downloadPlaylist(url);
        // A missing playlist goes through the same error path as a failed fetch.
        if (playlist == null) {
            throw new IOException("playlist not found: " + url);
        }
        List<TsSegment> segments = playlist.getSegments();
        File dir = new File(cacheDir, id);
        // Reset on every run, then increased by the size of segments already stored and by every
        // byte fetched.
        bytes = 0;
        lastSpeedTime = SystemClock.elapsedRealtime();
        for (int i = 0; i < segments.size(); i++) {
            // Checked before each segment, so a pause between segments stops the loop at once.
            if (!isRunning()) {
                return;
            }
            String name = segments.get(i).getUrl();
            File file = new File(dir, name);
            if (!file.exists()) {
                File part = new File(tempDir, name);
                // Each segment name is resolved against the playlist's base URL, so a relative
                // name becomes a full address.
                if (!fetch(new URL(new URL(playlist.getBaseUrl()), name), part)) {
                    return;
                }
                // Only complete files are moved, so any file already in dir is a whole segment and
                // is skipped on later runs.
                M3u8Downloader.moveFile(part.getPath(), file.getPath());
            } else {
                bytes += file.length();
            }
            final long size = file.length();
            final int total = segments.size();
            // Counts from 1, so the last segment reports current equal to total.
            final int current = i + 1;
            post(c -> c.onTsProgress(size, total, current));
        }
        // Runs only after every segment is stored, since any early return skips it.
        M3u8Downloader.deleteRecursively(tempDir);
        // The status is set before the finish event is posted, so listeners see the item as
        // finished.
        status = STATUS_FINISH;
        post(DownloadCallback::onFinish);
    }

    /** Writes url into file; false when paused meanwhile. */
    private boolean fetch(URL url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // getResponseCode sends the request; any code other than 200 throws and ends the run as an
        // error.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
        }
        // Creates the segment's folder inside the temp folder when the segment name contains a
        // subpath.
        file.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Checked before writing each chunk, so a pause leaves a partial temp file; the
                // next run opens it without append and writes it from the start.
                if (!isRunning()) {
                    return false;
                }
                out.write(buffer, 0, len);
                bytes += len;
                long now = SystemClock.elapsedRealtime();
                // Example: chunks arriving 0.4 s and 1.1 s after the last update post only once,
                // at 1.1 s, with the total so far.
                if (now - lastSpeedTime >= 1000) {
                    lastSpeedTime = now;
                    final long sofar = bytes;
                    post(c -> c.onSpeedUpdate(sofar));
                }
            }
        }
        // A pause that lands after the last chunk still returns false, so the file is not moved.
        return isRunning();
    }

    private interface Call {
        void on(DownloadCallback callback);
    }

    private void post(Call call) {
        // The listener list is read on the main thread when the runnable runs, and copy-on-write
        // lets listeners be added while it is read.
        mainHandler.post(() -> {
            for (DownloadCallback callback : listeners) {
                call.on(callback);
            }
        });
    }
}
