// Stand-in for react-native-gesture-handler's package (it serves the JavaScript side of React Native, the JavaScript
// host, not runnable on the JVM): registered by MainApplication, it has no modules here, as
// the MainReactPackage stand-in has none.
package com.swmansion.gesturehandler.react;

import com.facebook.react.shell.MainReactPackage;

public class RNGestureHandlerPackage extends MainReactPackage {
}
