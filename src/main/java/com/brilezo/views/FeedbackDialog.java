/*
 * A bottom-sheet form for reporting a problem: the user picks one category tag from a
 * server-loaded grid, writes a description and may add an email, then submits. onCreate inflates
 * the form, wires the listeners and requests the tag list, and the response fills the grid
 * adapter. Tag taps and description edits both rerun refreshConfirm, so submit is enabled only
 * while a tag is selected and the trimmed description has at least two characters. A successful
 * submission shows a thank-you toast and closes the dialog. A failure shows the server message and
 * leaves the form open.
 */
package com.brilezo.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brilezo.R;
import com.brilezo.bean.FeedbackBean;
import com.brilezo.http.ResponseDataBean;
import com.brilezo.http.net.ActivityCallback;
import com.brilezo.http.net.RequestHelper;
import com.brilezo.utils.DisplayUtils;
import com.brilezo.utils.StringUtils;
import com.brilezo.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackDialog extends Dialog {
    ImageView deleteIcon;
    RecyclerView tagList;
    EditText descEdit;
    EditText emailEdit;
    TextView confirmView;

    private FeedbackTagAdapter tagAdapter;
    private Activity activity;
    /**
     * The tag the user chose, null until the first tap. The adapter reads it to highlight a row,
     * and the submit handler reads it for its id.
     */
    private FeedbackBean selectedFeedback;
    private String category;

    public void setCategory(String category) {
        this.category = category;
    }

    public FeedbackDialog(Activity context) {
        this(context, R.style.OperationDialogStyle);
        activity = context;
    }

    public FeedbackDialog(Activity context, int themeResId) {
        super(context, R.style.OperationDialogStyle);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    private void initView() {
        View content = LayoutInflater.from(activity).inflate(R.layout.layout_video_feedback, null);
        this.setContentView(content);
        deleteIcon = content.findViewById(R.id.iv_feedDel);
        tagList = content.findViewById(R.id.rv_feedbackTags);
        descEdit = content.findViewById(R.id.et_feedDesc);
        emailEdit = content.findViewById(R.id.et_email);
        confirmView = content.findViewById(R.id.tv_feedConfirm);
        bindListeners();
        //设置内容布局

        this.setContentView(content);
        loadFeedbackTags();
    }

    @Override
    public void show() {
        // The window is resized only after super.show().
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is screen height minus width*420/750, multiplied before dividing to keep integer
        // precision. A 1080x2340 screen gives 1080*420/750 = 604, so the sheet is 1736 pixels
        // tall.
        params.height = ScreenUtils.getScreenHeight() - DisplayUtils.getWidth(activity) * 420 / 750;
        // Zeroing the decor padding lets the sheet span the full width set above.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    private void bindListeners() {
        deleteIcon.setOnClickListener(v -> {
            dismiss();
        });
        // Three tags per row.
        tagList.setLayoutManager(new GridLayoutManager(activity, 3));
        tagAdapter = new FeedbackTagAdapter(R.layout.item_feedback_tag);
        tagList.setAdapter(tagAdapter);
        tagAdapter.setOnItemClickListener((adapter, view, position) -> {
            List<FeedbackBean> list = adapter.getData();
            selectedFeedback = list.get(position);
            // Redraws every tag, not just the tapped one, so the previous tag loses its highlight.
            tagAdapter.notifyDataSetChanged();
            refreshConfirm();
        });
        // Runs once at setup, so the button starts disabled because no tag is selected yet.
        refreshConfirm();
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshConfirm();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmView.setOnClickListener(v -> {
            // These checks repeat part of isInputValid and show a prompt instead of submitting
            // when the tag or the description is missing.
            if (selectedFeedback == null) {
                ToastUtils2.showToast("请选择问题类型");
                return;
            }
            // The selected tag's id is what is sent as the category.
            String category = selectedFeedback.id;
            String desc = descEdit.getText().toString().trim();
            String email = emailEdit.getText().toString().trim();
            if (StringUtils.isBlank(desc)) {
                ToastUtils2.showToast("请填写问题描述");
                return;
            }
            submitFeedback(category, desc, email);
        });
    }

    private void submitFeedback(String category, String desc, String email) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put("message", desc);
        // The email is sent trimmed as typed, which may be an empty string.
        params.put("email", email);

        RequestHelper
                .postWithToken("/video/dofeedback", params)
                .tag(this)
                .execute(new ActivityCallback<ResponseDataBean<String>>(activity) {

                    @Override
                    public void handleFailure(int code, String msg) {
                        ToastUtils2.showToast(msg);
                    }

                    @Override
                    public void handleSuccess(ResponseDataBean<String> responseData) {
                        ToastUtils2.showToast("感谢您的反馈！！");
                        dismiss();
                    }
                });
    }

    private void refreshConfirm() {
        confirmView.setEnabled(isInputValid());
    }

    private boolean isInputValid() {
        String desc = descEdit.getText().toString().trim();
        // Requires two or more characters after trimming, so a single letter keeps submit
        // disabled.
        return desc.length() > 1 && selectedFeedback != null;
    }

    private void loadFeedbackTags() {
        RequestHelper
                .postWithToken("/video/feedbackinfo", new HashMap<String, String>())
                .tag(this)
                .execute(new ActivityCallback<ResponseDataBean<ArrayList<FeedbackBean>>>() {
                    @Override
                    public void handleFailure(int code, String msg) {
                        ToastUtils2.showToast(msg);
                    }

                    @Override
                    public void handleSuccess(ResponseDataBean<ArrayList<FeedbackBean>> responseData) {
                        // Replaces the grid data with the server's list. The tag click handler
                        // reads from this same data by position.
                        tagAdapter.setNewData(responseData.data);
                    }
                });
    }

    private class FeedbackTagAdapter extends BaseQuickAdapter<FeedbackBean, BaseViewHolder> {
        public FeedbackTagAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, FeedbackBean item) {
            bindTag(helper, item);
        }

        protected void bindTag(BaseViewHolder helper, FeedbackBean feedbackBean) {
            TextView tagView = helper.getView(R.id.tv_tag);
            tagView.setText(feedbackBean.name);
            if (selectedFeedback != null && TextUtils.equals(selectedFeedback.id, feedbackBean.id)) {
                tagView.setSelected(true);
            } else {
                tagView.setSelected(false);
            }
        }
    }
}
