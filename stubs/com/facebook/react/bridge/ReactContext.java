// Stand-in for React Native's ReactContext (React Native is the JavaScript host, not runnable on
// the JVM): the context modules run in. It keeps the native modules and view managers created
// from the packages, the current activity, and the events emitted to JavaScript, for callers to
// look up.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    /** An event emitted to JavaScript through RCTDeviceEventEmitter. */
    public static class Event {
        public final String name;
        public final Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    private final ReactContext mHost;
    final Map<String, NativeModule> mNativeModules;
    final Map<String, ViewManager> mViewManagers;
    private final List<Event> mEvents;
    /**
     * A strong reference here; React Native holds the current activity only through a
     * WeakReference.
     */
    private volatile Activity mCurrentActivity;
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEmitter;

    public ReactContext(Context base) {
        this(base, null);
    }

    /** A context over another base that shares the host context's modules, activity and events. */
    protected ReactContext(Context base, ReactContext host) {
        super(base);
        mHost = host == null ? this : host;
        mNativeModules = host == null ? new LinkedHashMap<String, NativeModule>() : host.mNativeModules;
        mViewManagers = host == null ? new LinkedHashMap<String, ViewManager>() : host.mViewManagers;
        mEvents = host == null ? new CopyOnWriteArrayList<Event>() : host.mEvents;
        mEmitter = (eventName, data) -> mEvents.add(new Event(eventName, data));
    }

    public Activity getCurrentActivity() {
        return mHost.mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mHost.mCurrentActivity = activity;
    }

    /** Only RCTDeviceEventEmitter is served: its events are kept in getEmittedEvents(). */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // An interface the emitter does not implement fails this cast with ClassCastException;
        // React Native returns a proxy for each registered JavaScript module.
        return jsInterface.cast(mEmitter);
    }

    public List<Event> getEmittedEvents() {
        return mEvents;
    }

    public NativeModule getNativeModule(String name) {
        return mNativeModules.get(name);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : mNativeModules.values()) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public List<NativeModule> getNativeModules() {
        return new ArrayList<>(mNativeModules.values());
    }

    public ViewManager getViewManager(String name) {
        return mViewManagers.get(name);
    }

    public List<ViewManager> getViewManagers() {
        return new ArrayList<>(mViewManagers.values());
    }
}
