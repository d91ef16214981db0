/*
 * Detects when the application as a whole moves between foreground and background by watching
 * activity lifecycle callbacks, and passes that, along with activity creation and destruction, to
 * registered listeners. A resume marks the app foreground at once. A pause schedules a check 500
 * ms later that reports background only if no activity has resumed in the meantime, so moving
 * between the app's own activities does not produce a background/foreground pair. An exception
 * from one listener is logged and does not stop the others.
 */
package com.brilezo.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.brilezo.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public final static String TAG;

    static {
        TAG = ForegroundTracker.class.getName();
    }

    public interface ForegroundListener {

        void onBecameForeground();

        void onActivityDestroyed(Activity activity);

        void onActivityCreated(Activity activity, Bundle bundle);

        void onBecameBackground();

    }

    private static ForegroundTracker instance;
    private static Application application;

    /**
     * isPaused follows the latest pause or resume event; isForeground holds what listeners were
     * last told.
     */
    private boolean isForeground = false, isPaused = true;
    /**
     * Bound to the looper of the thread that constructs the tracker, the thread that calls
     * install; the delayed background check runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Copy-on-write lets a listener be added while a notification loop is iterating, without a
     * ConcurrentModificationException.
     */
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private Runnable pendingBackgroundCheck;

    /**
     * Only the first call for an application registers callbacks; later calls return the same
     * instance.
     */
    public static ForegroundTracker install(Application application) {
        // A different application replaces the instance and registers the new one; the earlier
        // instance stays registered with its own application.
        if (instance == null || ForegroundTracker.application != application) {
            instance = new ForegroundTracker();
            ForegroundTracker.application = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {

        isPaused = false;
        // Despite its name, this is true when the app was not foreground before this resume, and
        // that case is what notifies the listeners below.
        boolean wasForeground = !isForeground;
        isForeground = true;
        // Cancelling the pending check means a pause followed by a resume within 500 ms, such as
        // moving between two activities, reports nothing.
        if (pendingBackgroundCheck != null)
            handler.removeCallbacks(pendingBackgroundCheck);
        if (wasForeground) {
            Logger.log(TAG, "went foreground");
            for (ForegroundListener l : listeners) {
                try {
                    l.onBecameForeground();
                } catch (Exception e) {
                    Logger.log(TAG, "Listener threw exception!: " + e);
                }
            }
        } else {
            Logger.log(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        isPaused = true;
        if (pendingBackgroundCheck != null)
            handler.removeCallbacks(pendingBackgroundCheck);
        // Example: a pause at t=0 with no resume means that at t=500 ms isForeground and isPaused
        // are both true, so listeners hear onBecameBackground once; a later pause finds
        // isForeground false and only logs.
        handler.postDelayed(pendingBackgroundCheck = new Runnable() {
            @Override
            public void run() {
                if (isForeground && isPaused) {
                    isForeground = false;
                    Logger.log(TAG, "went background");
                    for (ForegroundListener l : listeners) {
                        try {
                            l.onBecameBackground();
                        } catch (Exception e) {
                            Logger.log(TAG, "Listener threw exception!: " + e);
                        }
                    }
                } else {
                    Logger.log(TAG, "still foreground");
                }
            }
        }, 500);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        // Forwarded for every activity whatever the foreground state; MainApp uses this to
        // maintain activityStack.
        for (ForegroundListener l : listeners) {
            try {
                l.onActivityCreated(activity, savedInstanceState);
            } catch (Exception e) {
                Logger.log(TAG, "Listener threw exception!: " + e);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        for (ForegroundListener l : listeners) {
            try {
                l.onActivityDestroyed(activity);
            } catch (Exception e) {
                Logger.log(TAG, "Listener threw exception!: " + e);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

}
