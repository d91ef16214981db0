// Stand-in for React Native's DeviceEventManagerModule (React Native is the JavaScript host, not
// runnable on the JVM): only its event emitter interface; ReactContext keeps what is emitted.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public final class DeviceEventManagerModule {

    /**
     * Private here; React Native's constructor is public.
     */
    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter extends JavaScriptModule {

        void emit(String eventName, Object data);
    }
}
