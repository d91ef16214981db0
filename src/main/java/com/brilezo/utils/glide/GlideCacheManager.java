/*
 * Singleton that reports the size of Glide's photo cache folder and clears both of Glide's caches,
 * running each clear on the thread Glide requires.
 */
package com.brilezo.utils.glide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;

/**
 * Size and clearing of Glide's caches.
 */
public class GlideCacheManager {

    private static final GlideCacheManager INSTANCE = new GlideCacheManager();

    public static GlideCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * 磁盘缓存大小，如 "1.234MB"
     */
    public String getCacheSize(Context context) {
        // Adds up the bytes in the cache folder and formats them with a unit.
        return ConvertUtils.byte2FitMemorySize(FileUtils.getLength(Glide.getPhotoCacheDir(context)));
    }

    /**
     * Glide clears its disk cache only off the main thread and its memory cache only on it.
     */
    public void clearCache(Context context) {
        final Glide glide = Glide.get(context);
        // Checks whether the caller is on the main thread, to decide which clear runs inline and
        // which is handed off.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            glide.clearMemory();
            // A new thread runs the disk clear, so clearCache returns before the disk clear ends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    glide.clearDiskCache();
                }
            }).start();
        } else {
            glide.clearDiskCache();
            // Off the main thread, the disk clear runs inline and the memory clear is posted to
            // the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    glide.clearMemory();
                }
            });
        }
    }
}
