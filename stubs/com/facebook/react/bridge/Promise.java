// Stand-in for React Native's Promise (React Native is the JavaScript host, not runnable on the
// JVM): the answer a module gives to a JavaScript call. RecordingPromise keeps it.
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    /**
     * Only two methods; React Native's Promise also has reject overloads that take a Throwable.
     */
    void reject(String code, String message);
}
