// Stand-in for OkGo 3's FileCallback (not served by any registry): writes the response body into
// folder/fileName, calls downloadProgress on the main thread as it goes, and delivers the File.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.IOException;

public abstract class FileCallback extends AbsCallback<File> {
    private final String folder;
    private final String fileName;

    public FileCallback(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    public abstract void downloadProgress(Progress progress);

    @Override
    public File convertResponse(okhttp3.Response response) throws IOException {
        final Handler main = new Handler(Looper.getMainLooper());
        // Both names are used as given; OkGo falls back to its download folder and a name from the
        // response when either is null.
        File file = new File(folder, fileName);
        Progress progress = new Progress();
        FileConvert.write(response.body(), file, false, progress, new FileConvert.Reporter() {
            @Override
            public boolean going() {
                return true;
            }

            @Override
            public void report(Progress progress) {
                final Progress copy = progress.copy();
                main.post(() -> downloadProgress(copy));
            }
        });
        final Progress done = progress.copy();
        main.post(() -> downloadProgress(done));
        return file;
    }
}
