/*
 * Application base that initialises shared services at startup and keeps static handles to them.
 * onCreate sets the singleton and the activity list first and reads the version name. It then
 * initialises the utility, HTTP, cache and task components and AppInitializer. Finally it installs
 * a ForegroundTracker whose listener adds each created activity to activityStack and removes it
 * when destroyed, the list that finishAllActivities uses to close every tracked activity.
 */
package com.brilezo.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.blankj.utilcode.util.Utils;
import com.brilezo.http.net.ConfigPrefs;
import com.brilezo.http.net.RequestHelper;
import com.brilezo.utils.DataCache;
import com.brilezo.utils.Logger;
import com.brilezo.utils.StringUtils;
import com.brilezo.utils.core.AppInitializer;
import com.brilezo.video.task.TaskRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class MainApp extends MultiDexApplication {

    private static MainApp instance;
    public static boolean shouldCheckLock = true;
    public static String versionName;
    public static DataCache fileCache;
    public static TaskRegistry cacheManager;
    /**
     * Kept up to date only by the ForegroundTracker listener registered in onCreate, in order of
     * activity creation.
     */
    public static LinkedList<Activity> activityStack;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before onCreate uses any class from them.
        MultiDex.install(this);
    }

    public static MainApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance returns this object for the rest of startup.
        instance = this;
        activityStack = new LinkedList<Activity>();
        versionName = readVersionName();

        bypassHiddenApiWarning();

        Utils.init(this);
        RequestHelper.initOkGo(this);
        fileCache = DataCache.getInstance(this);
        cacheManager = TaskRegistry.getInstance();

        AppInitializer.getInstance().init(this);

        // Install the global ForegroundTracker listener; install registers it with this application
        ForegroundTracker tracker = ForegroundTracker.install(this);
        tracker.addListener(new ForegroundTracker.ForegroundListener() {
            @Override
            public void onBecameForeground() {
                if (!shouldCheckLock) {
                    String lockPass = ConfigPrefs.getPrefs().getString("lock_pass_word");
                    StringUtils.isBlank(lockPass);
                }
                Logger.log("listener", "onBecameForeground");
            }

            @Override
            public void onBecameBackground() {
                Logger.log("listener", "onBecameBackground");
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                activityStack.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
            }
        });
    }

    public void finishAllActivities() {
        // Activities leave the list later, when their destroy callback arrives, not during this
        // loop.
        for (Activity activity : activityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    private String readVersionName() {
        String versionName = "";
        try {
            // If the package lookup throws, for example when the installed package name differs
            // from this literal, versionName stays an empty string.
            PackageInfo pInfo = getPackageManager().getPackageInfo("com.brilezo", 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @SuppressWarnings("ConstantConditions")
    private void bypassHiddenApiWarning() {
        try {
            Class.forName("android.content.pm.PackageParser$Package")
                    .getDeclaredConstructor(String.class)
                    .setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            // Sets the ActivityThread instance's mHiddenApiWarningShown field to true; if the
            // field does not exist, the exception is printed and ignored.
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
