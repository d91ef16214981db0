/*
 * Shows a full-screen overlay, sized to the display's width and height and centered, which the
 * user closes by tapping its gesture layout. show() keeps the window non-focusable while attaching
 * it, switches on immersive mode, then allows focus again, printing and ignoring any failure.
 */
package com.brilezo.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.brilezo.R;
import com.brilezo.utils.DisplayUtils;
import com.brilezo.utils.WindowUiUtils;

public class GestureDialog extends Dialog {

    private Activity activity;
    LinearLayout gestureLayout;

    public GestureDialog(Activity activity) {
        this(activity, R.style.FullDialogStyle);
        this.activity = activity;
    }

    public GestureDialog(Activity activity, int themeResId) {
        super(activity, R.style.FullDialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    @Override
    public void show() {
        try {
            WindowUiUtils.addNotFocusableFlag(getWindow());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.show();
        try {
            WindowUiUtils.setImmersiveMode(getWindow());
            WindowUiUtils.clearNotFocusableFlag(getWindow());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView() {
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_gesture, null);
        int screenW = DisplayUtils.getWidth(activity);
        int screenH = DisplayUtils.getHeight(activity);
        // The content gets the display's exact pixel size rather than wrap or match rules.
        setContentView(root, new ViewGroup.LayoutParams(screenW, screenH));
        gestureLayout = root.findViewById(R.id.ll_gesture);
        getWindow().setGravity(Gravity.CENTER);
        // A tap anywhere on the gesture layout closes the overlay.
        gestureLayout.setOnClickListener(v->{
            dismiss();
        });
    }
}
