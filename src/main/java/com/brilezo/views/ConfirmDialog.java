/*
 * A centered confirmation dialog with confirm, cancel and buy buttons, plus an optional content
 * line, count line and balance row. onCreate decides the balance row once, from the CheckBean
 * given to setCheckBean, so that bean must be set before the first show. Every text setter except
 * setSpaceHidden writes to views that exist only after onCreate, so call them after show. Each
 * button forwards to the ConfirmListener and then dismisses the dialog.
 */
package com.brilezo.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilezo.R;
import com.brilezo.bean.CheckBean;
import com.brilezo.utils.StringUtils;
import com.brilezo.utils.WindowUiUtils;

public class ConfirmDialog extends Dialog {

    TextView cancelView;
    TextView confirmView;

    TextView titleView;
    TextView contentView;
    TextView numView;
    TextView balanceView;
    View spaceView;
    LinearLayout parentLayout;
    LinearLayout balanceLayout;
    TextView goBuyView;
    private Context context;
    private ConfirmListener confirmListener;
    private CheckBean checkBean;

    public void setCheckBean(CheckBean checkBean) {
        this.checkBean = checkBean;
    }

    /**
     * Keeps the context because initView inflates the layout from it.
     */
    public ConfirmDialog(Context context) {
        this(context, R.style.ConfirmDialogStyle);
        this.context = context;
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    public void initView() {
        // Inflating without a parent means the root's own layout params are not applied.
        // setContentView then sizes it inside the styled window.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_normal, null);

        setContentView(root);
        confirmView = root.findViewById(R.id.tv_confirm);
        cancelView = root.findViewById(R.id.tv_cancel);
        titleView = root.findViewById(R.id.tv_title);
        contentView = root.findViewById(R.id.tv_content);
        numView = root.findViewById(R.id.tv_num);
        spaceView = root.findViewById(R.id.v_space);
        parentLayout = root.findViewById(R.id.ll_layout);
        balanceView = root.findViewById(R.id.tv_balance);
        goBuyView = root.findViewById(R.id.tv_goBuy);
        balanceLayout = root.findViewById(R.id.ll_balance);

        goBuyView.setOnClickListener(new ButtonClickListener());
        confirmView.setOnClickListener(new ButtonClickListener());
        cancelView.setOnClickListener(new ButtonClickListener());

        // With a CheckBean, the balance row shows a fixed label followed by totalPoint; totalPoint
        // 120 gives the label then 120. Without a CheckBean the row is GONE.
        if (checkBean != null) {
            balanceLayout.setVisibility(View.VISIBLE);
            balanceView.setText("金币余额：" + checkBean.totalPoint);
        } else {
            balanceLayout.setVisibility(View.GONE);
        }
        getWindow().setGravity(Gravity.CENTER);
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

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * A blank text hides the cancel button and the spacer; other text shows both.
     */
    public void setCancelText(String text) {
        if (StringUtils.isBlank(text)) {
            cancelView.setVisibility(View.GONE);
            // Hiding the spacer along with cancel leaves confirm on its own.
            setSpaceHidden(true);
        } else {
            setSpaceHidden(false);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText(text);
        }
    }

    public void setContentText(String text) {
        // Setting any text also makes the content line visible, even an empty string.
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(text);
    }


    /**
     * Takes a Spannable so the count can carry styled spans, and makes the count line visible.
     */
    public void setNumText(Spannable num) {
        numView.setVisibility(View.VISIBLE);
        numView.setText(num);
    }

    /**
     * The null guard lets this run before the views are inflated.
     */
    public void setSpaceHidden(boolean hidden) {
        if (spaceView == null) {
            return;
        }
        if (hidden) {
            spaceView.setVisibility(View.GONE);
        } else {
            spaceView.setVisibility(View.VISIBLE);
        }
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();

        void onGoBuy();
    }

    /**
     * One instance is attached to each button, and the view id picks which listener method runs.
     * The confirm listener must be set before any click. Dismissal follows every click, whichever
     * button it was.
     */
    private class ButtonClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_confirm:
                    confirmListener.onConfirm();
                    break;
                case R.id.tv_cancel:
                    confirmListener.onCancel();
                    break;
                case R.id.tv_goBuy:
                    confirmListener.onGoBuy();
                    break;
            }
            dismiss();
        }
    }
}
