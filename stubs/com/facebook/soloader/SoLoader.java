// Stand-in for SoLoader (com.facebook.soloader), which loads React Native's native libraries: the
// served 0.10.5 fails in init under Robolectric (its class loader is no BaseDexClassLoader and the
// app's nativeLibraryDir is null), and React Native, the JavaScript host, has no native libraries
// on the JVM. Nothing to load.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
    }
}
