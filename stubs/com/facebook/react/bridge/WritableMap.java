// Stand-in for React Native's WritableMap (React Native is the JavaScript host, not runnable on
// the JVM): a map handed to JavaScript, backed by a plain map that callers can read.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A concrete class in this stub; in React Native WritableMap is an interface.
 */
public class WritableMap {

    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mValues);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
