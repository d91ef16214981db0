// Stand-in for OkServer 2's DownloadTask (not served by any registry): downloads its request into
// folder/fileName on OkDownload's pool, resuming a partial file with a Range request, and tells
// its listeners on the main thread.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

public class DownloadTask {
    public final Progress progress;
    // Touched on the main thread only.
    private final Map<String, DownloadListener> listeners = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    // The run allowed to change the progress; a new one on each start, none once paused.
    private volatile Object owner;
    private Call call;

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask save() {
        DownloadManager.getInstance().save(progress);
        return this;
    }

    /** Adds the listener, in place of one registered before under the same tag. */
    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    /** Queues the download unless it is waiting or loading; a partial file is resumed. */
    public synchronized void start() {
        // No save is needed first, unlike OkServer, which throws IllegalStateException when start
        // comes before save; a finished task also downloads again here, where OkServer reports
        // onFinish for a complete file or an error.
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) return;
        final Object run = new Object();
        owner = run;
        progress.status = Progress.WAITING;
        progress.exception = null;
        tell(Progress.NONE, null);
        OkDownload.getInstance().getThreadPool().execute(() -> download(run));
    }

    public synchronized void pause() {
        if (progress.status != Progress.WAITING && progress.status != Progress.LOADING) return;
        owner = null;
        if (call != null) call.cancel();
        progress.status = Progress.PAUSE;
        tell(Progress.PAUSE, null);
    }

    /** Drops what was downloaded and starts again from the first byte. */
    public void restart() {
        pause();
        synchronized (this) {
            new File(progress.folder, progress.fileName).delete();
            progress.currentSize = 0;
            progress.fraction = 0;
            progress.speed = 0;
            progress.status = Progress.NONE;
        }
        start();
    }

    private void download(final Object run) {
        File file = new File(progress.folder, progress.fileName);
        try {
            okhttp3.Request.Builder builder = progress.request.builder();
            if (file.length() > 0) builder.header("Range", "bytes=" + file.length() + "-");
            Call call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
            synchronized (this) {
                if (owner != run) return;
                this.call = call;
                progress.currentSize = file.length();
                progress.status = Progress.LOADING;
                tell(Progress.LOADING, null);
            }
            try (okhttp3.Response response = call.execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                boolean append = response.code() == 206;
                if (!FileConvert.write(response.body(), file, append, progress, new FileConvert.Reporter() {
                    @Override
                    public boolean going() {
                        return owner == run;
                    }

                    @Override
                    public void report(Progress progress) {
                        tell(Progress.LOADING, null);
                    }
                })) return;
            }
            end(run, Progress.FINISH, null, file);
        } catch (Exception e) {
            end(run, Progress.ERROR, e, null);
        }
    }

    private synchronized void end(Object run, int status, Exception e, File file) {
        if (owner != run) return;
        owner = null;
        progress.status = status;
        progress.exception = e;
        tell(status, file);
    }

    /**
     * Posts a copy of the progress to the listeners: NONE is a start, ERROR and FINISH come as a
     * progress then onError or onFinish, the rest as a progress.
     */
    private void tell(final int event, final File file) {
        final Progress copy = progress.copy();
        main.post(() -> {
            for (DownloadListener listener : new ArrayList<>(listeners.values())) {
                if (event == Progress.NONE) {
                    listener.onStart(copy);
                    continue;
                }
                listener.onProgress(copy);
                if (event == Progress.ERROR) listener.onError(copy);
                if (event == Progress.FINISH) listener.onFinish(file, copy);
            }
        });
    }
}
