// Stand-in for React Native's NativeModule (React Native is the JavaScript host, not runnable on
// the JVM): a module that JavaScript finds by its name.
package com.facebook.react.bridge;

public interface NativeModule {

    /**
     * Only getName here; React Native's NativeModule also declares initialize and other lifecycle
     * methods.
     */
    String getName();
}
