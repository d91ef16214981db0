/*
 * Provides blank-string checks and looks up string resources through the application instance.
 */
package com.brilezo.utils;

import android.text.TextUtils;

import com.brilezo.base.MainApp;

public class StringUtils {

    public static boolean isBlank(String s) {
        // Null, empty, or made only of \s characters such as " \t".
        return TextUtils.isEmpty(s) || s.replaceAll("\\s", "").length() == 0;
    }

    /**
     * Only the exact "0" counts as zero; "00" or " 0 " does not.
     */
    public static boolean isBlankOrZero(String s) {
        return isBlank(s) || "0".equals(s);
    }

    public static String getStringRes(int id) {
        return MainApp.getInstance().getResources().getString(id);
    }

}
