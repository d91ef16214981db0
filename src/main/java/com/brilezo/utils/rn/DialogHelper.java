/*
 * Returns preconfigured MaterialDialog builders for a confirm prompt and a progress display,
 * leaving them unbuilt so callers can adjust and show them.
 */
package com.brilezo.utils.rn;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogHelper {
    /**
     * A null onAny is replaced by an empty callback, so the builder always receives one.
     */
    public static MaterialDialog.Builder createConfirmDialog(Context ctx, @StringRes int titleResId, String content, @StringRes int positiveResId, @StringRes int negativeResId, @Nullable MaterialDialog.SingleButtonCallback onAny) {
        return new MaterialDialog.Builder(ctx)
                .title(titleResId)
                .content(content)
                .positiveText(positiveResId)
                .negativeText(negativeResId)
                .onAny(onAny == null ? (dialog, which) -> {
                } : onAny);
    }

    /**
     * Determinate progress with a maximum of 100 and min/max shown, rendered as current/max by the
     * number format.
     */
    public static MaterialDialog.Builder createProgressDialog(Context ctx, @StringRes int titleResId, String content) {
        return new MaterialDialog.Builder(ctx)
                .title(titleResId)
                .content(content)
                .progressNumberFormat("%1d/%2d")
                .progress(false, 100, true);
    }
}
