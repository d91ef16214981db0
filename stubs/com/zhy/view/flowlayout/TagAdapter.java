// Stand-in for FlowLayout's TagAdapter (not served by any registry): holds the tag list, makes a
// view per tag, and asks its TagFlowLayout to rebuild on notifyDataChanged.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Holds no selection state, unlike the real TagAdapter, which also tracks preselected positions.
 */
public abstract class TagAdapter<T> {
    private final List<T> datas;
    private TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (layout != null) {
            layout.rebuild();
        }
    }

    void attach(TagFlowLayout layout) {
        this.layout = layout;
    }
}
