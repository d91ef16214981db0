/*
 * Holds one "_config" shared preferences instance, created on the first getPrefs call and reused
 * afterwards.
 */
package com.brilezo.http.net;

import com.blankj.utilcode.util.SPUtils;

/** Lazily created "_config" shared preferences. */
public final class ConfigPrefs {
    private static SPUtils prefs;

    public static SPUtils getPrefs() {
        if (prefs == null) {
            prefs = SPUtils.getInstance("_config");
        }
        return prefs;
    }
}
