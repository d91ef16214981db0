/*
 * Shows a video's chapters as tappable tags in a flow layout. It marks the selected chapter and
 * shows a price on chapters that cost points and are not yet bought. The host must pass the list
 * through setChapters before the view is built, because initViews hands that list to the adapter
 * once. The click callback can be set at any time. Later selection changes arrive on the main
 * thread as events tagged "refresh_dialog_chapter"; each one stores the chapter in the adapter and
 * redraws every tag.
 */
package com.brilezo.video.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilezo.R;
import com.brilezo.base.BaseFragment;
import com.brilezo.bean.VideoDetailBean;
import com.brilezo.utils.StringUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ChapterFragment extends BaseFragment {
    private TagFlowLayout flowLayout;
    /**
     * The adapter is built from this list in initViews, so a list set after that point is not
     * shown.
     */
    private ArrayList<VideoDetailBean.ChildVideoBean> chapters;
    private TagFlowLayout.OnTagClickListener onTagClickListener;
    private ChapterAdapter adapter;
    private VideoDetailBean.ChildVideoBean selectedChapter;
    public void setOnTagClickListener(TagFlowLayout.OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }



    @Override
    protected void initViews(final View view) {
        flowLayout = view.findViewById(R.id.flowlayout_chapter);
        adapter = new ChapterAdapter(chapters);
        flowLayout.setAdapter(adapter);
        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The host listener is read at click time, so a listener set after initViews still
                // receives clicks; with none set, a tap does nothing here.
                if (ChapterFragment.this.onTagClickListener != null)
                    ChapterFragment.this.onTagClickListener.onTagClick(view,position,parent);
                return false;
            }
        });
    }
    private class ChapterAdapter extends TagAdapter{
        /**
         * This is separate from the fragment's field of the same name; only this copy is consulted
         * when tags are drawn.
         */
        private VideoDetailBean.ChildVideoBean selectedChapter;

        public ChapterAdapter(List<VideoDetailBean.ChildVideoBean> datas) {
            super(datas);
        }

        public void setSelectedChapter(VideoDetailBean.ChildVideoBean selectedChapter) {
            this.selectedChapter = selectedChapter;
        }

        public View createChapterView(FlowLayout parent, int position, VideoDetailBean.ChildVideoBean chapter) {
            // Inflated against flowLayout with attachToRoot false, so the layout params fit the
            // flow layout while TagFlowLayout does the adding itself.
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_chapter_type1, flowLayout, false);
            TextView tvName = layout.findViewById(R.id.tv_name);
            RelativeLayout rlParent = layout.findViewById(R.id.rl_parent);
            tvName.setText(chapter.name);
            TextView tvPrice = layout.findViewById(R.id.tv_price);
            TextView tvPriceHide = layout.findViewById(R.id.tv_priceHide);
            // The price is hidden when point is blank or zero, or when hasBuy is exactly "y".
            // INVISIBLE, unlike GONE, keeps the label's space in the tag.
            if (StringUtils.isBlankOrZero(chapter.point) || TextUtils.equals("y",chapter.hasBuy))
                tvPrice.setVisibility(View.INVISIBLE);
            else {
                tvPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(chapter.point);

                tvPriceHide.setText(chapter.point);

            }
            // Chapters are matched by id rather than by object, so an event carrying a different
            // object with id "12" still selects the list entry whose id is "12".
            if (selectedChapter != null && TextUtils.equals(chapter.id,selectedChapter.id)) {
                rlParent.setSelected(true);
                tvName.setSelected(true);
            }else {
                rlParent.setSelected(false);
                tvName.setSelected(false);
            }
            return layout;
        }

        @Override
        public View getView(FlowLayout parent, int position, Object o) {
            return createChapterView(parent, position, (VideoDetailBean.ChildVideoBean) o);
        }
    }

    public void setChapters(ArrayList<VideoDetailBean.ChildVideoBean> chapters) {
        this.chapters = chapters;
    }
    @Subscriber(mode = ThreadMode.MAIN,tag = "refresh_dialog_chapter")
    public void refreshChapter(VideoDetailBean.ChildVideoBean childVideoBean) {
        // An event that arrives before initViews has built the adapter is dropped, and its
        // selection is not kept for later.
        if (adapter != null) {
            try {
                this.selectedChapter = childVideoBean;
                adapter.setSelectedChapter(childVideoBean);
                // Rebuilds every tag, which runs getView again so each tag's selected state is
                // recomputed from the new chapter.
                adapter.notifyDataChanged();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chapter;
    }
}
