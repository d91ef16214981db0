// Stand-in for React Native's JavaScriptModule (React Native is the JavaScript host, not runnable
// on the JVM): marks an interface whose calls go to JavaScript.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
