/*
 * Creates the app's data root folder and its APK download folder at start-up.
 */
package com.brilezo.utils.core;

import android.app.Application;

import com.blankj.utilcode.util.FileUtils;
import com.brilezo.base.AppPaths;

/**
 * Start-up work that MainApp runs once: the folders the downloads write into.
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init(Application app) {
        // createOrExistsDir accepts a folder that already exists, so repeat calls leave existing
        // folders as they are.
        FileUtils.createOrExistsDir(AppPaths.dataRoot);
        FileUtils.createOrExistsDir(AppPaths.APKFileDir);
    }
}
