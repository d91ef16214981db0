/*
 * Abstract activity base that sets up common window behaviour, registrations and a loading dialog
 * before subclasses build their screens. onCreate runs in a fixed order: window flags and
 * orientation, the optional permission helper, AppManager registration, the subclass's initViews,
 * EventBus registration, dialog creation and finally initData. onDestroy undoes the registrations
 * and cancels OkGo requests tagged with the activity. Subclasses with the standard title bar can
 * call bindTitleViews to wire its back button.
 */
package com.brilezo.base;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.brilezo.R;
import com.brilezo.utils.AppManager;
import com.brilezo.views.LoadingDialog;
import com.lzy.okgo.OkGo;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.simple.eventbus.EventBus;

public abstract class BaseAPPActivity extends BaseActivity {

    protected final String TAG = getClass().getSimpleName();

    protected ImageView backImage;
    protected TextView leftText;
    protected TextView titleText;
    protected TextView rightText;

    protected Context context;
    /**
     * Created only when usesRxPermissions returns true; otherwise it stays null.
     */
    protected RxPermissions rxPermissions;
    protected Dialog loadingDialog;

    protected LinearLayout layoutTitle;
    protected ImageView rightImage;
    protected View underLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        View decorView = getWindow().getDecorView();
        // Hides the status bar for this window.
        int option = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(option);

        // Keeps the soft keyboard hidden on entry and pans the window instead of resizing it when
        // the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (shouldForcePortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (usesRxPermissions()) {
            this.rxPermissions = new RxPermissions(this);
        }

        AppManager.getInstance().addActivity(this);
        initViews();
        EventBus.getDefault().register(this);

        // The dialog is created after initViews, so a showLoading call made from initViews finds
        // it null and does nothing; it is available from initData onward.
        createLoadingDialog();
        initData();
    }

    private void createLoadingDialog() {
        loadingDialog = new LoadingDialog(this, R.style.loadingDialogStyle);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the dialog only when it is not already visible; any exception thrown while showing is
     * printed and swallowed.
     */
    public void showLoading() {
        try {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        // Cancels pending OkGo requests tagged with this activity before it is torn down.
        OkGo.getInstance().cancelTag(this);

        AppManager.getInstance().removeActivity(this);
        EventBus.getDefault().unregister(this);

        // hide keyboard
        KeyboardUtils.hideSoftInput(this);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected abstract void initViews();

    protected void bindTitleViews() {


        // If a lookup or the click binding fails, for example when iv_back is absent and backImage
        // is null, the exception is caught and any fields already found stay set.
        try {
            layoutTitle = findViewById(R.id.layout_title);

            backImage = findViewById(R.id.iv_back);
            leftText = findViewById(R.id.tv_left);
            titleText = findViewById(R.id.tv_title);
            rightText = findViewById(R.id.tv_right);
            rightImage = findViewById(R.id.iv_right);

            underLine = findViewById(R.id.v_underLine);

            backImage.setOnClickListener(
                    view -> {
                        // hide keyboard
                        KeyboardUtils.hideSoftInput(BaseAPPActivity.this);

                        finish();
                    });
        } catch (Exception e) {
            // layouts without a title bar are ignored
        }
    }

    protected abstract void initData();

    /**
     * Override to return true when a subclass needs rxPermissions.
     */
    protected boolean usesRxPermissions() {
        return false;
    }

    /**
     * Defaults to locking the screen to portrait; override to return false to allow rotation.
     */
    protected boolean shouldForcePortrait() {
        return true;
    }
}
