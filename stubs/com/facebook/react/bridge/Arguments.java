// Stand-in for React Native's Arguments (React Native is the JavaScript host, not runnable on the
// JVM): makes the maps handed to JavaScript.
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableMap();
    }
}
