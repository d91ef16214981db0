// Stand-in for React Native's ReactProp (React Native is the JavaScript host, not runnable on the
// JVM): marks the setter of a view property that JavaScript sets by this name.
package com.facebook.react.uimanager.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactProp {

    /**
     * The only element here; React Native's ReactProp also has customType and default values.
     */
    String name();
}
