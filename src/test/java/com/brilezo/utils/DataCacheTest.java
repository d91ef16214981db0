/*
 * Checks DataCache's size limit of 100. Rewriting a key replaces its value instead of adding to
 * the total, and a value larger than the limit empties the cache but is kept itself. Writes run
 * through inTime, so a hang fails the test instead of blocking it.
 */
package com.brilezo.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The file cache that keeps the downloads screen's stored list (DownloadListStore). */
@RunWith(RobolectricTestRunner.class)
public class DataCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void inTime(Runnable writes) throws InterruptedException {
        Thread thread = new Thread(writes);
        // A daemon thread still hung after the timeout does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        thread.join(10000);
        assertFalse("the writes hung", thread.isAlive());
    }

    @Test
    public void rewritesMissesAndOversizedValuesKeepTheLimitWithoutHanging() throws Exception {
        DataCache cache = DataCache.getInstance(folder.newFolder(), 100, Integer.MAX_VALUE);
        inTime(() -> {
            // A miss on an absent key must return and leave later writes able to proceed.
            cache.getBytes("missing");
            // The stored list is written again on every change: each write replaces the last one.
            for (int i = 0; i < 10; i++) {
                cache.putBytes("list", new byte[40]);
            }
            cache.putBytes("other", new byte[40]);
        });
        // Ten writes of 40 bytes would make 400 if each were counted, well over 100; with each
        // replacing the last, list and other make 80, so both stay.
        assertEquals(40, cache.getBytes("list").length);
        assertEquals(40, cache.getBytes("other").length);
        // A value over the limit evicts all there is and is kept itself.
        inTime(() -> cache.putBytes("big", new byte[150]));
        assertEquals(150, cache.getBytes("big").length);
        assertNull(cache.getBytes("list"));
    }
}
