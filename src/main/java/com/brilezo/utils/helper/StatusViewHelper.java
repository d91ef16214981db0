/*
 * Null-tolerant shortcuts that switch a StatusView to loading, empty or error; with a null view,
 * each call does nothing.
 */
package com.brilezo.utils.helper;

import com.brilezo.views.StatusView;

public class StatusViewHelper {
    public static void showLoading(StatusView sv) {
        if (sv != null) {
            sv.showLoading();
        }
    }

    public static void showEmpty(StatusView sv) {
        if (sv != null) {
            sv.setStatus(2);
        }
    }

    public static void showError(StatusView sv) {
        if (sv != null) {
            sv.showError();
        }
    }
}
