/*
 * Keeps one static, in-memory list of download cache items keyed by id, reached through a lazily
 * created single instance. getOrCreate scans the list in order and appends a new item when no id
 * matches; remove drops the first item whose id matches.
 */
package com.brilezo.video.task;

import com.brilezo.utils.m3u8.CacheItem;
import com.brilezo.utils.m3u8.M3u8Downloader;

import java.util.ArrayList;

public class TaskRegistry {
    private static TaskRegistry instance;
    private static ArrayList<CacheItem> items = new ArrayList<>();

    private TaskRegistry() {

    }

    public static TaskRegistry getInstance() {
        if (instance == null) {
            instance = new TaskRegistry();
        }
        return instance;
    }

    /**
     * Returning right after the removal ends the loop before the iterator sees the changed list;
     * an id with no match leaves the list as it is.
     */
    public void remove(String id) {
        for (CacheItem task : items) {
            if (task.getId().equals(id)) {
                try {
                    items.remove(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * The list is static, so every caller gets the same task for an id; a new task gets STATUS_IDLE
     * and the shared cache dir.
     */
    public CacheItem getOrCreate(String id) {
        for (CacheItem task : items) {
            if (task.getId().equals(id)) {
                return task;
            }
        }
        CacheItem newItem = new CacheItem(id);
        newItem.setStatus(CacheItem.STATUS_IDLE);
        newItem.setCacheDir(M3u8Downloader.cacheDir);
        items.add(newItem);
        return newItem;
    }
}
