/*
 * A speed menu shown as a 120dp-wide, full-height panel on the right edge. Its rows come from
 * SpeedBean.getSpeedMenu(), but the adapter receives them only when setSpeed is called, so
 * setSpeed must run before showing for any row to appear. The row whose code equals the current
 * speed gets a distinct text color. Tapping a row passes that row's code to the listener and
 * closes the dialog.
 */
package com.brilezo.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brilezo.R;
import com.brilezo.bean.SpeedBean;
import com.brilezo.utils.DisplayUtils;
import com.brilezo.utils.WindowUiUtils;

import java.util.List;

public class SpeedDialog extends Dialog {

    private Activity activity;
    private RecyclerView speedList;
    private SpeedAdapter speedAdapter = new SpeedAdapter(R.layout.item_speed);
    private List<SpeedBean> speeds = SpeedBean.getSpeedMenu();
    private OnSpeedSelectedListener selectionListener;
    /**
     * Passed to TextView.setTextSize, so the value is in scaled pixels. It applies to rows bound
     * after it is set.
     */
    private int textSize = 18;
    /**
     * Compared with each row's code by exact float equality, so 1.0f highlights only a row whose
     * code is exactly 1.0f.
     */
    private float speed = 1.0f;

    private SpeedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SpeedDialog(Activity activity) {
        this(activity, R.style.RightDialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    public void initView() {
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_speed, null);
        speedList = root.findViewById(R.id.rv_speed);
        speedList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        speedList.setAdapter(speedAdapter);
        speedAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Adapter positions index into speeds because setSpeed hands that same list to the
            // adapter. The listener must be set before a tap.
            selectionListener.onSpeedSelected(speeds.get(position).code);
            dismiss();
        });
        // Width is 120dp converted to pixels for the current display. Height is the full display
        // height.
        setContentView(root, new ViewGroup.LayoutParams(DisplayUtils.dp2px(activity, 120.0F), DisplayUtils.getHeight(activity)));
        getWindow().setGravity(Gravity.RIGHT | Gravity.FILL_VERTICAL);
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

    public void setTextSize(int size) {
        textSize = size;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // Passing the list again rebinds every row, which moves the highlight to the new speed and
        // applies the current text size.
        speedAdapter.setNewData(speeds);
    }
    public void setOnSelectedListener(OnSpeedSelectedListener listener) {
        this.selectionListener = listener;
    }

    public interface OnSpeedSelectedListener {
        void onSpeedSelected(float speed);
    }

    private class SpeedAdapter extends BaseQuickAdapter<SpeedBean, BaseViewHolder> {
        public SpeedAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, SpeedBean item) {
            bindSpeed(helper, item);
        }

        protected void bindSpeed(BaseViewHolder helper, SpeedBean speed) {
            TextView nameView = helper.getView(R.id.tv_name);
            if (speed.code == SpeedDialog.this.speed) {
                nameView.setTextColor(0xff1f82fc);
            } else {
                nameView.setTextColor(0xffffffff);
            }
            nameView.setTextSize(textSize);
            nameView.setText(speed.name);
        }
    }
}
