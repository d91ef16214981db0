// Stand-in for react-native-vector-icons's package (it serves the JavaScript side of React Native, the JavaScript
// host, not runnable on the JVM): registered by MainApplication, it has no modules here, as
// the MainReactPackage stand-in has none.
package com.oblador.vectoricons;

import com.facebook.react.shell.MainReactPackage;

public class VectorIconsPackage extends MainReactPackage {
}
