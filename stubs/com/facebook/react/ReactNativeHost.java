// Stand-in for React Native's ReactNativeHost (React Native is the JavaScript host, not runnable
// on the JVM): holds the one ReactApplicationContext, created from getPackages() when the first
// ReactActivity starts. No JavaScript runs.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactApplicationContext mReactContext;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    /**
     * Abstract in this stub, so every subclass must supply it, and nothing here reads it; React
     * Native's host gives a default.
     */
    protected abstract String getJSMainModuleName();

    /** Null until a ReactActivity has started. */
    public ReactApplicationContext getReactContext() {
        return mReactContext;
    }

    /** Creates the context and every package's modules once; later activities only become current. */
    ReactApplicationContext attach(Activity activity) {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            mReactContext.setCurrentActivity(activity);
            mReactContext.loadPackages(getPackages());
        } else {
            mReactContext.setCurrentActivity(activity);
        }
        return mReactContext;
    }
}
