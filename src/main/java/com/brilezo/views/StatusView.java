/*
 * Overlay that shows a loading, empty or network-error panel, or hides itself, according to an
 * integer status. Its child layout is inflated in onFinishInflate, so it is built only when the
 * view comes from XML; until then the child fields stay null and setStatus skips them. The canShow
 * flag gates every call: while it is false, setStatus only hides the panel, whatever status is
 * passed. showLoading, showError and hide are shorthands for statuses 1, 3 and 0.
 */
package com.brilezo.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilezo.R;
import com.brilezo.utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

public class StatusView extends RelativeLayout {
    private LinearLayout container;
    private ImageView iconView;
    private TextView contentView;
    private TextView refreshView;
    private View.OnClickListener refreshListener;
    private final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private LayoutInflater inflater;
    private boolean canShow;
    private AVLoadingIndicatorView loadingView;
    public StatusView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        View view = inflater.inflate(R.layout.layout_status_view,null);
        container = view.findViewById(R.id.parentView);
        iconView = view.findViewById(R.id.iv_pic);
        loadingView = view.findViewById(R.id.loading);
        contentView = view.findViewById(R.id.tv_content);
        refreshView = view.findViewById(R.id.tv_refresh);
        // The index argument is MATCH_PARENT, which is -1, and addView treats -1 as appending at
        // the end. The layout params make the panel fill this view.
        addView(view,ViewGroup.LayoutParams.MATCH_PARENT,layoutParams);
        // Runs while canShow is still false, so the panel starts hidden; canShow turns true only
        // afterwards, which enables later calls.
        setStatus(0);
        canShow = true;
    }

    /**
     *  refresh click listener
     */
    public void setOnRefreshClickListener(View.OnClickListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * statusview state: 1 loading, 2 no data, 3 network error, anything else hides the view
     */
    public void setStatus(int status) {
        // Logs the gate on every call, which helps when a status seems to be ignored.
        Logger.log("canshow-->" + canShow);
        if (canShow) {
            if (container != null)
                container.setVisibility(VISIBLE);
            switch (status) {
                // Loading shows the spinner in place of the icon, a please-wait message and no
                // retry button.
                case 1:
                    if (iconView != null)
                        iconView.setVisibility(GONE);
                    if (loadingView != null) {
                        loadingView.setVisibility(VISIBLE);
                    }

                    if (contentView != null) {
                        contentView.setVisibility(VISIBLE);
                        contentView.setText("资源加载中，请等待");
                    }
                    if(refreshView != null) {
                        refreshView.setVisibility(GONE);
                    }
                    break;
                // Empty shows the icon and a no-data message, without a retry button.
                case 2:
                    if (iconView != null)
                        iconView.setVisibility(VISIBLE);
                    if (loadingView != null) {
                        loadingView.setVisibility(GONE);
                    }

                    if (contentView != null) {
                        contentView.setVisibility(VISIBLE);
                        contentView.setText("暂无数据");
                    }
                    if(refreshView != null) {
                        refreshView.setVisibility(GONE);
                    }
                    break;
                case 3:
                    if (iconView != null)
                        iconView.setVisibility(VISIBLE);
                    if (loadingView != null) {
                        loadingView.setVisibility(GONE);
                    }
                    if (contentView != null) {
                        contentView.setVisibility(VISIBLE);
                        contentView.setText("网络不给力，请重试");
                    }
                    if(refreshView != null) {
                        refreshView.setVisibility(VISIBLE);
                        // This listener is attached again each time the error state is set,
                        // replacing the previous one. A tap disables the button, and 800 ms later,
                        // on the thread that handled the tap, the code calls the refresh listener
                        // with the button and re-enables it. Taps in between are ignored because
                        // the button is disabled.
                        refreshView.setOnClickListener(view -> {
                            refreshView.setEnabled(false);
                            Handler handler = new Handler();
                            handler.postDelayed(() ->{
                                if(refreshListener != null) {
                                    refreshListener.onClick(view);
                                }
                                if(refreshView != null){
                                    refreshView.setEnabled(true);
                                }
                            },800);
                        });
                    }
                    break;
                 // Any other value, including the 0 that hide passes, hides the panel.
                 default:
                     if(container != null)
                         container.setVisibility(GONE);
            }
            }else{
                if(container != null)
                    container.setVisibility(GONE);
            }

        }

    public void showError() {
        setStatus(3);
    }

    public void hide(){
        setStatus(0);
    }
    public void showLoading(){
        setStatus(1);
    }

    /**
     * 暂停加载状态显示
     */
    public void setCanShow(boolean canShow) {
        // Takes effect only on the next setStatus call; a panel already showing stays visible
        // until then.
        this.canShow = canShow;
    }
}
