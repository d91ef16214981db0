// Stand-in for React Native's ThemedReactContext (React Native is the JavaScript host, not
// runnable on the JVM): the context views are created in, over the activity, sharing the
// application ReactContext's modules and events.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base, reactApplicationContext);
    }
}
