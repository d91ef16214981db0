/*
 * Singleton front over MainApp.activityStack that adds and removes activities.
 */
package com.brilezo.utils;

import android.app.Activity;

import com.brilezo.base.MainApp;

/**
 * The activity stack that MainApp keeps; an activity the lifecycle callbacks already added is
 * not added twice.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!MainApp.activityStack.contains(activity)) {
            MainApp.activityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        // Removing an activity that is not in the stack leaves the stack unchanged.
        MainApp.activityStack.remove(activity);
    }
}
