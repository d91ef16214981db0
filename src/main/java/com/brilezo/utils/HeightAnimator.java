/*
 * Animates a view's layout height between 0 and a target height, over 300 ms unless a duration is
 * given.
 */
package com.brilezo.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class HeightAnimator {
    public static void animateHeight(boolean isOpen, View target, int height) {
        animateHeight(isOpen, target, height, 300);
    }

    public static void animateHeight(boolean isOpen, final View target, int targetHeight, long duration) {
        // Opening runs from 0 to targetHeight and closing from targetHeight to 0. Each frame
        // writes the height into the view's existing layout params and requests a layout, so the
        // view must already have layout params.
        ValueAnimator animator = isOpen ? ValueAnimator.ofInt(0, targetHeight) : ValueAnimator.ofInt(targetHeight, 0);
        animator.addUpdateListener(valueAnimator -> {
            int height = (int) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            layoutParams.height = height;
            target.requestLayout();
        });
        animator.setDuration(duration);
        animator.start();
    }
}
