// Stand-in for React Native's ReactApplication (React Native is the JavaScript host, not runnable
// on the JVM): the application that owns the ReactNativeHost.
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
