/*
 * Shows messages through one reused Toast, so a new message replaces the text on screen instead of
 * queuing another toast. The toast is hidden 2000 ms after the most recent call.
 */
package com.brilezo.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.brilezo.base.MainApp;

/**
 * 消除了多次Toast显示的时间叠加，只显示一次Toast
 */

public class ToastUtils2 {

    public static void showToast(String msg) {
        ToastHelper.show(MainApp.getInstance(), msg, 2000);
    }

    private static class ToastHelper {
        /**
         * The Handler binds to the looper of the thread that first loads ToastHelper, and
         * hideRunnable runs on that thread.
         */
        private static Handler handler = new Handler();
        private static Toast toast;
        private static Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        };

        public static void show(Context context, String info, int duration) {
            // 为实现连续显示toast
            // 因为涉及到post，所以可能延迟显示
            // 所以先清除上一次可能的显示
            handler.removeCallbacks(hideRunnable);


            if (toast != null) {
                toast.setText(info);
            } else {
                // The static toast keeps the first context it was given and reuses it for every
                // later call.
                toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            // 指定时间后运行一个runnable
            handler.postDelayed(hideRunnable, duration);
            toast.show();
        }
    }
}
