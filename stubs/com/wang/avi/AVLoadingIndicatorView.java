// Stand-in for AVLoadingIndicatorView (not served by any registry): a plain indeterminate spinner.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Extends ProgressBar and shows the platform's indeterminate spinner, unlike the real
 * AVLoadingIndicatorView, which extends View and draws a chosen indicator animation.
 */
public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
