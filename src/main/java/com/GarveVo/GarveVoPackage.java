/*
 * Registers the GarveVo fetch with React Native: the package supplies a single GarveVoReq module
 * built on the app's React context and no view managers.
 */
package com.GarveVo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Exposes the GarveVoReq fetch module to JS; no views.
 */
public class GarveVoPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is created each time React Native asks this package for its modules, and it
        // is bound to the context passed in.
        return Collections.<NativeModule>singletonList(new GarveVoReq(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
