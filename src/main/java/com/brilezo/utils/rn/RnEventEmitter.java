/*
 * Sends named events with an optional map to JavaScript through React Native's device event
 * emitter, using a static context that VideoRouter's constructor assigns.
 */
package com.brilezo.utils.rn;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.brilezo.utils.Logger;

import io.reactivex.annotations.Nullable;

public class RnEventEmitter {
    public static ReactContext reactContext;

    private static void sendEvent(ReactContext context, String name, @Nullable WritableMap params) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, params);
    }

    /**
     * reactContext must already be set, because it is used without a null check.
     */
    public static void emitEvent(String name, @Nullable WritableMap params) {
        Logger.log("myContext--->" + reactContext);
        sendEvent(reactContext, name, params);
    }
}
