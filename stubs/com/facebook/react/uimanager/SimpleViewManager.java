// Stand-in for React Native's SimpleViewManager (React Native is the JavaScript host, not runnable
// on the JVM): a ViewManager of a plain view with no children.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
