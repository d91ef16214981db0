/*
 * Shows a chapter picker as a half-screen panel on the right edge, with the given ChildVideoBean
 * list drawn as tags in a flow layout. Callers must pass the list with setChapters and the
 * listener with setOnChooseListener before the dialog is first shown, because onCreate builds the
 * adapter and click handler from both. Tapping a tag reports the bean and its position to the
 * listener and closes the dialog. Once the adapter exists, updateSelected moves the highlight by
 * chapter id.
 */
package com.brilezo.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilezo.R;
import com.brilezo.bean.VideoDetailBean.ChildVideoBean;
import com.brilezo.utils.DisplayUtils;
import com.brilezo.utils.StringUtils;
import com.brilezo.utils.WindowUiUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ChapterDialog extends Dialog {

    private Activity activity;
    private ArrayList<ChildVideoBean> chapters;
    private TagFlowLayout tagLayout;
    private ChapterAdapter adapter;
    private OnChapterChosenListener listener;

    public void setOnChooseListener(OnChapterChosenListener listener) {
        this.listener = listener;
    }

    public void setChapters(ArrayList<ChildVideoBean> chapters) {
        this.chapters = chapters;
    }

    /**
     * Does nothing until onCreate has built the adapter, so a selection passed before the first
     * show is not kept. Errors while redrawing are printed and ignored.
     */
    public void updateSelected(ChildVideoBean selectedChapter) {
        if (adapter != null) {
            try {
                adapter.setSelectedBean(selectedChapter);
                adapter.notifyDataChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The activity is stored after the delegated constructor returns. It is only read in initView,
     * which runs later from onCreate.
     */
    public ChapterDialog(Activity activity) {
        this(activity, R.style.RightDialogStyle);
        this.activity = activity;
    }

    private ChapterDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    public void initView() {
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_chapter, null);
        tagLayout = root.findViewById(R.id.flowlayout_chapter);

        // The adapter wraps the chapters reference held at this moment, so a later setChapters
        // call does not reach it.
        adapter = new ChapterAdapter(chapters);
        tagLayout.setAdapter(adapter);

        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tag positions index straight into chapters, because that same list backs the
                // adapter.
                ChildVideoBean bean = chapters.get(position);
                listener.onChapterChosen(bean, position);
                dismiss();
                return false;
            }
        });
        // The panel is half the display width and the full display height, anchored to the right.
        // On a 1080-pixel-wide screen it is 540 pixels wide.
        setContentView(root, new ViewGroup.LayoutParams(DisplayUtils.getWidth(activity) / 2, DisplayUtils.getHeight(activity)));
        getWindow().setGravity(Gravity.RIGHT | Gravity.FILL_VERTICAL);
    }

    @Override
    public void show() {
        // The window is marked not focusable while it is attached. Immersive mode is then set and
        // focus is allowed again. Errors in either step are printed and swallowed, so the dialog
        // still appears.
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

    public interface OnChapterChosenListener {
        void onChapterChosen(ChildVideoBean bean, int position);
    }

    private class ChapterAdapter extends TagAdapter<ChildVideoBean> {

        /**
         * The chapter to highlight. Rows are matched to it by id, not by reference.
         */
        private ChildVideoBean selectedBean;

        public ChapterAdapter(List<ChildVideoBean> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, ChildVideoBean childVideoBean) {
            return createChapterView(parent, position, childVideoBean);
        }

        public void setSelectedBean(ChildVideoBean selectedChapter) {
            selectedBean = selectedChapter;
        }

        public View createChapterView(FlowLayout parent, int position, ChildVideoBean childVideoBean) {
            LinearLayout chapter = (LinearLayout) getLayoutInflater().inflate(R.layout.item_chapter_type3, tagLayout, false);
            TextView nameView = chapter.findViewById(R.id.tv_name);
            RelativeLayout parentLayout = chapter.findViewById(R.id.rl_parent);

            nameView.setText(childVideoBean.name);
            TextView priceView = chapter.findViewById(R.id.tv_price);
            TextView priceHideView = chapter.findViewById(R.id.tv_priceHide);

            // The price shows only when point is neither blank nor zero and hasBuy is not "y".
            // Otherwise it is INVISIBLE and still takes up its space in the layout. For example,
            // point "5" with hasBuy "n" shows 5.
            if (!StringUtils.isBlankOrZero(childVideoBean.point)&&!TextUtils.equals("y",childVideoBean.hasBuy)) {
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(childVideoBean.point);
                priceHideView.setText(childVideoBean.point);
            } else {
                priceView.setVisibility(View.INVISIBLE);
            }

            // A null selectedBean leaves every row unselected.
            if (selectedBean != null && TextUtils.equals(childVideoBean.id, selectedBean.id)) {
                parentLayout.setSelected(true);
                nameView.setSelected(true);
            } else {
                parentLayout.setSelected(false);
                nameView.setSelected(false);
            }
            return chapter;
        }
    }
}
