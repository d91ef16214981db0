/*
 * Entry activity of the React Native app. It names the JavaScript root component and, on creation,
 * stores itself in VideoRouter.mActivity for native calls that need an activity.
 */
package com.brilezo;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.brilezo.utils.rn.VideoRouter;

/**
 * Launcher: hosts the JavaScript app and hands itself to the native module for the calls that
 * need an activity.
 */
public class MainActivity extends ReactActivity {

    /**
     * The update APK's url, set by AndroidNativeTools.downloadApk and read by AppUpdater.
     */
    public static String updateUrl;

    @Override
    protected String getMainComponentName() {
        // Must match the component name that the JavaScript side registers.
        return "index";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoRouter.mActivity = this;
    }
}
