/*
 * A loading dialog that inflates its layout in onCreate and loads a drawable into an image view
 * through Glide. The only constructor requires a theme, so the caller must supply one. show()
 * attaches the window while it is not focusable, then applies low-profile mode to the system bars
 * and allows focus again, printing and ignoring any error.
 */
package com.brilezo.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brilezo.R;
import com.brilezo.utils.WindowUiUtils;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingDialog extends Dialog {

    private Context context;
    private LinearLayout parentLayout;
    private TextView msgView;
    private AVLoadingIndicatorView indicator;
    private ImageView loadingImage;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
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
            WindowUiUtils.setLowProfileMode(getWindow());
            WindowUiUtils.clearNotFocusableFlag(getWindow());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_loading, null));
        msgView = findViewById(R.id.tv_msg);
        loadingImage = findViewById(R.id.iv_loading);
        parentLayout = findViewById(R.id.ll_parent);
        indicator = findViewById(R.id.loading);
        // Uses the context kept by the constructor. The image is loaded each time onCreate runs.
        Glide.with(context)
                .load(R.drawable.loading1)
                .into(loadingImage);
    }
}
