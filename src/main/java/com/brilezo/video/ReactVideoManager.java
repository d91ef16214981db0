package com.brilezo.video;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Registers ReactVideoView as a plain native view with no extra props beyond those it declares.
 */
public class ReactVideoManager extends SimpleViewManager<ReactVideoView> {

    @Override
    protected ReactVideoView createViewInstance(ThemedReactContext reactContext) {
        return new ReactVideoView(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript must request the component by exactly this name.
        return "ReactVideoView";
    }
}
