// Stand-in for OkGo 3's FileConvert (not served by any registry): the download folder name, and
// the copy of a response body into a file that FileCallback and OkServer's DownloadTask share.
package com.lzy.okgo.convert;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileConvert {
    public static final String DM_TARGET_FOLDER = File.separator + "download";

    /** Told of each chunk before it is written, and of the progress every 300 ms. */
    public interface Reporter {
        /** False stops the copy. */
        boolean going();

        void report(Progress progress);
    }

    /**
     * Writes {@code body} into {@code file}, after the progress's currentSize bytes when
     * {@code append}, else from the start. Returns false if the reporter stopped it.
     */
    public static boolean write(ResponseBody body, File file, boolean append, Progress progress,
                                Reporter reporter) throws IOException {
        File folder = file.getAbsoluteFile().getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
        if (!append) progress.currentSize = 0;
        long length = body.contentLength();
        progress.totalSize = length < 0 ? -1 : progress.currentSize + length;
        long lastTime = System.currentTimeMillis();
        long lastSize = progress.currentSize;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (!reporter.going()) return false;
                out.write(buffer, 0, n);
                progress.currentSize += n;
                if (progress.totalSize > 0) progress.fraction = (float) progress.currentSize / progress.totalSize;
                long now = System.currentTimeMillis();
                if (now - lastTime >= 300) {
                    progress.speed = (progress.currentSize - lastSize) * 1000 / (now - lastTime);
                    lastTime = now;
                    lastSize = progress.currentSize;
                    reporter.report(progress);
                }
            }
        }
        progress.totalSize = progress.currentSize;
        progress.fraction = 1;
        return true;
    }
}
