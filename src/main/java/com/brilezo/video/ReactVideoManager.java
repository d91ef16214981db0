/*
 * Registers the video view with React Native as ReactVideoView: each instance gets a new view, and
 * each url prop goes to the view's setUp with fixed false and empty-string arguments.
 */
package com.brilezo.video;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class ReactVideoManager extends SimpleViewManager<ReactVideoView> {

    @Override
    protected ReactVideoView createViewInstance(ThemedReactContext reactContext) {
        return new ReactVideoView(reactContext);
    }

    @ReactProp(name = "url")
    public void setUrl(ReactVideoView view, String url) {
        view.setUp(url, false, "");
    }

    @Override
    public String getName() {
        return "ReactVideoView";
    }
}
