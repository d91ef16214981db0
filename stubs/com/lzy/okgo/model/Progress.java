// Stand-in for OkGo 3's Progress (not served by any registry): state of a file download, read by
// FileCallback and OkServer's download listeners.
package com.lzy.okgo.model;

import com.lzy.okgo.request.base.Request;

import java.io.File;

public class Progress implements Cloneable {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String folder;
    public String fileName;
    public Request<File, ? extends Request> request;
    public volatile int status = NONE;
    /** currentSize / totalSize, 0 while the size is unknown. */
    public float fraction;
    public long currentSize;
    /** -1 while unknown. */
    public long totalSize = -1;
    /** Bytes per second over the last report period. */
    public long speed;
    public Throwable exception;

    /** A copy for a listener, so later changes don't show in what it was told. */
    public Progress copy() {
        try {
            return (Progress) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
