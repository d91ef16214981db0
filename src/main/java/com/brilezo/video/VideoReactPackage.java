/*
 * Registers the app's native pieces with React Native: VideoRouter as the only module and
 * ReactVideoManager as the only view manager.
 */
package com.brilezo.video;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.brilezo.utils.rn.VideoRouter;

import java.util.Collections;
import java.util.List;

/**
 * The app's own native parts: the AndroidNativeTools module and the ReactVideoView component.
 */
public class VideoReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new VideoRouter is created for each call, bound to the context passed in.
        return Collections.<NativeModule>singletonList(new VideoRouter(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Likewise, a new view manager is created for each call.
        return Collections.<ViewManager>singletonList(new ReactVideoManager());
    }
}
