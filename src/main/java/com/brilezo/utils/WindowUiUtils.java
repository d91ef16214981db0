/*
 * Sets system UI visibility flags on a window's decor view and installs a listener that reapplies
 * a fixed set of flags on every visibility change, so the bars are hidden again after the system
 * shows them. Also sets and clears the window's not-focusable flag.
 */
package com.brilezo.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowUiUtils {

    /**
     * At first only the navigation bar is hidden; the listener then applies the fuller set of
     * flags whatever visibility value it receives.
     */
    public static void setImmersiveMode(final Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int newUiOptions = 0;
                // On KitKat and later, IMMERSIVE_STICKY lets the bars reappear briefly on a swipe
                // without clearing the flags. Earlier versions use LOW_PROFILE instead, with the
                // same hide and layout flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    // The LAYOUT flags lay out content as if the bars were hidden, so it doesn't
                    // resize when they appear.
                    newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                } else {
                    newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    newUiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
                window.getDecorView().setSystemUiVisibility(newUiOptions);
            }
        });
    }

    /**
     * At first only the status bar is hidden. On each change it reapplies FULLSCREEN, plus
     * IMMERSIVE_STICKY from KitKat on or LOW_PROFILE before that, and never hides the navigation
     * bar.
     */
    public static void setLowProfileMode(final Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int newUiOptions = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    newUiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    newUiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                window.getDecorView().setSystemUiVisibility(newUiOptions);
            }
        });
    }

    /**
     * Sets only FLAG_NOT_FOCUSABLE, so the window takes no input focus until clearNotFocusableFlag
     * removes it.
     */
    public static void addNotFocusableFlag(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Other window flags are left as they are.
     */
    public static void clearNotFocusableFlag(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
