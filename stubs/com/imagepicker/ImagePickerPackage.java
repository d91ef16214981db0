// Stand-in for react-native-image-picker's package (it serves the JavaScript side of React Native, the JavaScript
// host, not runnable on the JVM): registered by MainApplication, it has no modules here, as
// the MainReactPackage stand-in has none.
package com.imagepicker;

import com.facebook.react.shell.MainReactPackage;

public class ImagePickerPackage extends MainReactPackage {
}
