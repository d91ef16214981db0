// Stand-in for React Native's ReactMethod (React Native is the JavaScript host, not runnable on
// the JVM): marks the module methods that JavaScript may call; kept at run time for callers that
// look them up.
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
