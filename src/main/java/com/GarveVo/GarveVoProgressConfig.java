/*
 * Throttles the progress events of one fetch task. GarveVoReq creates one config per task, and
 * ProgressResponseBody asks it on every body read whether to send an event.
 */
package com.GarveVo;

/**
 * When a task's progress is reported: with a count, each time the progress passes another
 * 1/count of the total; otherwise at most once per interval (ms), every read when it is 0.
 */
public class GarveVoProgressConfig {

    private final int count;
    private final int interval;
    private int lastStep = 0;
    private long lastTime = 0;

    public GarveVoProgressConfig(int count, int interval) {
        this.count = count;
        this.interval = interval;
    }

    /** progress runs from 0 to 1. */
    public boolean shouldReport(float progress) {
        if (count > 0) {
            // Example: with count 4, progress 0.6 gives step 2. An event is sent only when the
            // step rises above the last step sent, so step 0 never reports and each step reports
            // at most once.
            int step = (int) (progress * count);
            if (step <= lastStep) {
                return false;
            }
            lastStep = step;
            return true;
        }
        long now = System.currentTimeMillis();
        // lastTime starts at 0, so the first read always passes; with interval 0 the difference is
        // never below it.
        if (now - lastTime < interval) {
            return false;
        }
        lastTime = now;
        return true;
    }
}
