// Stand-in for the pull-to-refresh React Native package's package (it serves the JavaScript side of React Native, the JavaScript
// host, not runnable on the JVM): registered by MainApplication, it has no modules here, as
// the MainReactPackage stand-in has none.
package com.hzl.pulltorefresh;

import com.facebook.react.shell.MainReactPackage;

public class RefreshReactPackage extends MainReactPackage {
}
