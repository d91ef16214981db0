// Stand-in for React Native's ReactApplicationContext (React Native is the JavaScript host, not
// runnable on the JVM): the application-wide ReactContext, which creates every package's native
// modules and view managers.
package com.facebook.react.bridge;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context);
    }

    public void loadPackages(List<ReactPackage> packages) {
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(this)) {
                // A repeated name replaces the earlier entry; React Native rejects duplicate
                // module names unless overriding is allowed.
                mNativeModules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(this)) {
                mViewManagers.put(manager.getName(), manager);
            }
        }
    }
}
