/*
 * Keeps a cache of byte arrays and serialized objects as files in one directory, limited by total
 * bytes and file count, with one DataCache per directory and process id. putObject serializes a
 * value and hands it to putBytes. putBytes writes the key's file, and FileCacheStore then evicts
 * the files with the oldest stamps to stay within the limits. getObject reads through getBytes,
 * which refreshes the file's stamp, drops expired entries and strips the optional expiry header
 * that HeaderUtil writes and parses. Writes, removes and the startup scan synchronize on the
 * DataCache instance; reads do not.
 */
package com.brilezo.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DataCache {
    /**
     * Maps each absolute cache directory path, plus "_" and the current process id, to its
     * instance. For example, directory /x/ACache in process 1234 is stored under "/x/ACache_1234".
     */
    private static Map<String, DataCache> instances = new HashMap<>();
    private FileCacheStore diskCache;

    /**
     * Uses a directory named "ACache" under the context's cache dir.
     */
    public static DataCache getInstance(Context context) {
        return getInstance(context, "ACache");
    }

    public static DataCache getInstance(Context context, String cacheName) {
        // Default limits are 50,000,000 bytes, and Integer.MAX_VALUE files, which leaves the count
        // effectively unbounded.
        return getInstance(new File(context.getCacheDir(), cacheName), 50000000, Integer.MAX_VALUE);
    }

    /**
     * Synchronized so that callers asking for the same directory share one instance. The first
     * call's limits stay in force; a later call with other limits gets the existing instance back.
     */
    public static synchronized DataCache getInstance(File cacheDir, long max_zise, int max_count) {
        DataCache manager = instances.get(cacheDir.getAbsoluteFile() + getProcessSuffix());
        if (manager == null) {
            manager = new DataCache(cacheDir, max_zise, max_count);
            instances.put(cacheDir.getAbsolutePath() + getProcessSuffix(), manager);
        }
        return manager;
    }

    private static String getProcessSuffix() {
        return "_" + android.os.Process.myPid();
    }

    /**
     * Creates the directory when it is absent and throws if that fails. The store it builds then
     * starts a background scan of the files already present.
     */
    private DataCache(File fcacheDir, long max_zise, int max_count) {
        if (!fcacheDir.exists() && !fcacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in "
                    + fcacheDir.getAbsolutePath());
        }
        diskCache = new FileCacheStore(fcacheDir, max_zise, max_count);
    }


    /**
     * Replaces the key's file with the value. Write errors are only printed. recordFile still runs
     * in finally, so the file is counted at whatever length it has on disk. The key's old file is
     * removed first, so a rewrite replaces its count and size instead of adding to them.
     */
    public synchronized void putBytes(String key, byte[] value) {
        diskCache.removeKey(key);
        File file = diskCache.keyToFile(key);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            diskCache.recordFile(file);
        }
    }

    /**
     * Prefixes the data with an expiry header, where saveTime is in seconds. For example, with
     * saveTime 60, getBytes returns null once more than 60,000 ms have passed since the write.
     */
    public void putBytes(String key, byte[] value, int saveTime) {
        putBytes(key, HeaderUtil.addHeader(saveTime, value));
    }

    /**
     * Returns null when the file is missing, expired or unreadable; otherwise returns the file's
     * bytes with any header removed. touchFile refreshes the stamp before the read, so eviction
     * treats the entry as recently used.
     */
    public byte[] getBytes(String key) {
        RandomAccessFile RAFile = null;
        boolean removeFile = false;
        try {
            File file = diskCache.touchFile(key);
            if (!file.exists()) {
                return null;
            }
            RAFile = new RandomAccessFile(file, "r");
            // The buffer is sized to the file's length and filled by a single read.
            byte[] byteArray = new byte[(int) RAFile.length()];
            RAFile.read(byteArray);
            // An expired file is deleted in finally, after its handle has been closed.
            if (HeaderUtil.isExpired(byteArray)) {
                removeFile = true;
                return null;
            }
            return HeaderUtil.stripHeader(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (RAFile != null) {
                try {
                    RAFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (removeFile) {
                remove(key);
            }
        }
    }

    /**
     * A saveTime of -1 stores the bytes without a header, so the entry never expires.
     */
    public void putObject(String key, Serializable value) {
        putObject(key, value, -1);
    }

    /**
     * Serializes the value into memory with Java serialization and then stores it through
     * putBytes. If serialization fails, the error is printed and putBytes is never reached, so any
     * earlier value for the key stays in place.
     */
    public void putObject(String key, Serializable value, int saveTime) {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            byte[] data = baos.toByteArray();
            if (saveTime != -1) {
                putBytes(key, data, saveTime);
            } else {
                putBytes(key, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                oos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns null for data that is missing, expired or can't be deserialized; callers cast the
     * result themselves.
     */
    public Object getObject(String key) {
        byte[] data = getBytes(key);
        if (data != null) {
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;
            try {
                bais = new ByteArrayInputStream(data);
                ois = new ObjectInputStream(bais);
                Object reObject = ois.readObject();
                return reObject;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (bais != null)
                        bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (ois != null)
                        ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Deletes the key's file and subtracts it from the totals; returns false when no file was
     * deleted.
     */
    public synchronized boolean remove(String key) {
        return diskCache.removeKey(key);
    }


    /**
     * Tracks each cached file's last-use stamp in fileTimes, along with running byte and file
     * totals. recordFile, removeKey and evictOldest keep these three in step. The totals start at
     * zero until the scan thread sets them.
     */
    public class FileCacheStore {
        /**
         * A synchronized map is used because getBytes stamps entries through touchFile without
         * holding the DataCache lock.
         */
        private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());
        protected File cacheDir;
        private final long maxSize;
        private final int maxCount;
        private final AtomicLong currentSize;
        private final AtomicInteger currentCount;

        private FileCacheStore(File cacheDir, long maxSize, int maxCount) {
            this.cacheDir = cacheDir;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            currentSize = new AtomicLong();
            currentCount = new AtomicInteger();
            // The scan runs on its own thread, so construction doesn't wait for the directory
            // listing.
            scanExistingFiles();
        }

        /**
         * Sums the length and count of every file in the directory, and seeds fileTimes with each
         * file's modification time. This lets files left from earlier runs be evicted
         * oldest-first.
         */
        private void scanExistingFiles() {
            new Thread(new Runnable() {
                public void run() {
                    // Puts and removes wait for the scan, so the totals it sets include them.
                    synchronized (DataCache.this) {
                        File[] files = cacheDir.listFiles();
                        if (files != null) {
                            int size = 0;
                            int count = 0;
                            for (File file : files) {
                                size += fileSize(file);
                                count += 1;
                                fileTimes.put(file, file.lastModified());
                            }
                            currentSize.set(size);
                            currentCount.set(count);
                        }
                    }
                }
            }).start();
        }

        /**
         * First evicts until one more file fits under maxCount, then evicts until the new file's
         * length fits under maxSize, each while anything is left to evict. Last, it stamps the
         * file as most recent.
         */
        private void recordFile(File file) {
            // Count example: with maxCount 3 and 3 files counted, 3+1 > 3, so the oldest file is
            // evicted and the count drops to 2; adding the new file brings it back to 3.
            int curCacheCount = currentCount.get();
            while (curCacheCount + 1 > maxCount && !fileTimes.isEmpty()) {
                long freedSize = evictOldest();
                currentSize.addAndGet(-freedSize);
                curCacheCount = currentCount.addAndGet(-1);
            }
            currentCount.addAndGet(1);
            long valueSize = fileSize(file);
            long curCacheSize = currentSize.get();
            // Size example: with maxSize 100, a current total of 90 and a new file of 30, 120 >
            // 100, so files are evicted until total+30 ≤ 100 or none remain. putBytes has already
            // removed the key's entry, so the new file is not in fileTimes and can't evict itself
            // here.
            while (curCacheSize + valueSize > maxSize && !fileTimes.isEmpty()) {
                long freedSize = evictOldest();
                curCacheSize = currentSize.addAndGet(-freedSize);
            }
            currentSize.addAndGet(valueSize);
            Long currentTime = System.currentTimeMillis();
            // The file's modification time gets the same stamp, so a later scan orders it the same
            // way.
            file.setLastModified(currentTime);
            fileTimes.put(file, currentTime);
        }

        /**
         * Only a file that exists is stamped, so a missing key leaves no entry behind.
         */
        private File touchFile(String key) {
            File file = keyToFile(key);
            if (file.exists()) {
                Long currentTime = System.currentTimeMillis();
                file.setLastModified(currentTime);
                fileTimes.put(file, currentTime);
            }
            return file;
        }

        /**
         * Names the file after the key's String.hashCode in decimal; for example, key "a" maps to
         * file "97". Keys with equal hash codes map to the same file.
         */
        private File keyToFile(String key) {
            return new File(cacheDir, key.hashCode() + "");
        }

        /**
         * Deletes the file, drops its entry and takes it out of the size and count totals.
         */
        private boolean removeKey(String key) {
            File file = keyToFile(key);
            // The length is read before the delete, because a file that no longer exists reports a
            // length of 0.
            long size = fileSize(file);
            if (file.delete()) {
                fileTimes.remove(file);
                currentSize.addAndGet(-size);
                currentCount.addAndGet(-1);
                return true;
            }
            return false;
        }

        /**
         * Scans every entry for the smallest stamp. Returns the bytes freed, or 0 when the map is
         * empty or the delete fails.
         */
        private long evictOldest() {
            if (fileTimes.isEmpty()) {
                return 0;
            }
            Set<Map.Entry<File, Long>> entries = fileTimes.entrySet();
            File leastRecent = null;
            Long leastRecentTime = null;
            // Iterating a synchronizedMap's entry set needs the map's own lock, so that other
            // threads can't change it during the loop.
            synchronized (fileTimes) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (leastRecent == null) {
                        leastRecent = entry.getKey();
                        leastRecentTime = entry.getValue();
                    } else {
                        Long lastValueTime = entry.getValue();
                        if (lastValueTime < leastRecentTime) {
                            leastRecent = entry.getKey();
                            leastRecentTime = lastValueTime;
                        }
                    }
                }
            }
            long fileSize = fileSize(leastRecent);
            // The entry is dropped even when the delete fails, so it is never picked again.
            fileTimes.remove(leastRecent);
            return leastRecent.delete() ? fileSize : 0;
        }

        private long fileSize(File file) {
            return file.length();
        }
    }

    // Header layout: 13-digit save time, '-', lifetime in seconds, ' '
    private static class HeaderUtil {
        /**
         * Returns false when there is no valid header, so headerless entries never expire. For
         * example, an entry saved at 1,000,000 ms with lifetime 60 counts as expired once the
         * clock passes 1,060,000.
         */
        private static boolean isExpired(byte[] value) {
            String[] timeAndType = parseHeader(value);
            if (null == timeAndType || timeAndType.length != 2) {
                return false;
            }
            String timeStr = timeAndType[0];
            // Removes the leading zeros added by buildHeader's padding before the value is parsed.
            while (timeStr.startsWith("0")) {
                timeStr = timeStr.substring(1, timeStr.length());
            }
            long valueTimeL = Long.valueOf(timeStr);
            long deadTimeL = Long.valueOf(timeAndType[1]);
            long curTimeL = System.currentTimeMillis();
            if (curTimeL > valueTimeL + deadTimeL * 1000) {
                return true;
            }
            return false;
        }

        /**
         * Builds the header bytes followed by the data; the header is encoded with the platform
         * default charset.
         */
        private static byte[] addHeader(int timeout, byte[] data) {
            byte[] header = buildHeader(timeout).getBytes();
            byte[] fullValue = new byte[header.length + data.length];
            System.arraycopy(header, 0, fullValue, 0, header.length);
            System.arraycopy(data, 0, fullValue, header.length, data.length);
            return fullValue;
        }

        /**
         * When a header is present, returns the bytes after the first space; otherwise returns the
         * input unchanged.
         */
        private static byte[] stripHeader(byte[] fullValue) {
            if (hasHeader(fullValue)) {
                return copyRange(fullValue, 1 + indexOf(fullValue, ' '), fullValue.length);
            } else {
                return fullValue;
            }
        }

        /**
         * Requires byte 13 to be '-' and the first space to come after index 14, which means 13
         * time digits, a dash and at least one lifetime digit.
         */
        private static boolean hasHeader(byte[] data) {
            return data != null && data.length > 15 && data[13] == '-' && indexOf(data, ' ') > 14;
        }

        /**
         * Returns the time bytes 0–12 and the lifetime bytes from index 14 up to the first space.
         * For example, "0000000001000-60 x" gives {"0000000001000", "60"}.
         */
        private static String[] parseHeader(byte[] fullValue) {
            if (hasHeader(fullValue)) {
                byte[] time = copyRange(fullValue, 0, 13);
                byte[] deadTime = copyRange(fullValue, 14, indexOf(fullValue, ' '));
                return new String[]{new String(time), new String(deadTime)};
            } else {
                return null;
            }
        }

        /**
         * Compares each byte with the char's numeric value and returns the first match, or -1.
         */
        private static int indexOf(byte[] data, char c) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == c) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Copies the range [from, to) into a new array, zero-filling any part that runs past the
         * end of original; throws when from > to.
         */
        private static byte[] copyRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0) {
                throw new IllegalArgumentException(from + " > " + to);
            }
            byte[] copy = new byte[newLength];
            System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
            return copy;
        }

        /**
         * Pads the millisecond time to 13 digits, so the dash always sits at index 13, where
         * hasHeader looks for it.
         */
        private static String buildHeader(int deadTime) {
            String currentTime = System.currentTimeMillis() + "";
            while (currentTime.length() < 13) {
                currentTime = "0" + currentTime;
            }
            return currentTime + "-" + deadTime + " ";
        }
    }
}
