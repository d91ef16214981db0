// Stand-in for the promise React Native hands a module for a JavaScript call (React Native is the
// JavaScript host, not runnable on the JVM): keeps how it was settled, from any thread.
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RecordingPromise implements Promise {

    private final CountDownLatch mSettled = new CountDownLatch(1);
    private volatile boolean mResolved;
    private volatile Object mValue;
    private volatile String mCode;
    private volatile String mMessage;

    @Override
    public void resolve(Object value) {
        mValue = value;
        mResolved = true;
        mSettled.countDown();
    }

    @Override
    public void reject(String code, String message) {
        mCode = code;
        mMessage = message;
        mSettled.countDown();
    }

    /** Waits up to the given time for the promise to be settled; true when it is. */
    public boolean await(long millis) throws InterruptedException {
        return mSettled.await(millis, TimeUnit.MILLISECONDS);
    }

    public boolean isSettled() {
        return mSettled.getCount() == 0;
    }

    public boolean isResolved() {
        return mResolved;
    }

    public Object getValue() {
        return mValue;
    }

    public String getRejectCode() {
        return mCode;
    }

    public String getRejectMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        if (!isSettled()) {
            return "pending";
        }
        return mResolved ? "resolved " + mValue : "rejected " + mCode + ": " + mMessage;
    }
}
