/*
 * Feeds one fetched page of a paged list into a BaseQuickAdapter. It replaces the data on the
 * first page and appends it on later pages, ends load-more when a page comes back short or empty,
 * and toggles an optional empty view.
 */
package com.brilezo.utils.helper;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class LoadMoreHelper {
    /**
     * Any page of 1 or lower counts as the first page. Example: page 3, pageSize 20 and 7 items
     * are appended, load-more is completed, then ended because 7 < 20, with true passed to
     * loadMoreEnd only if the adapter now holds 10 or fewer rows.
     */
    public static <T> void updatePage(int page, int pageSize, List<T> items, BaseQuickAdapter adapter, View emptyView) {
        if (items != null && items.size() != 0) {

            if (emptyView != null) {
                emptyView.setVisibility(View.INVISIBLE);
            }

            if (page <= 1) {
                adapter.setNewData(items);
            } else {
                adapter.addData(items);
                adapter.loadMoreComplete();
            }

            if (items.size() < pageSize) { // 加载完毕
                adapter.loadMoreEnd();
                adapter.setEnableLoadMore(false);
                if (adapter.getData().size() <= 10) {
                    adapter.loadMoreEnd(true);
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        } else if (page <= 1) { // 没有数据
            adapter.setNewData(items);
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            adapter.loadMoreComplete();
            adapter.loadMoreEnd();
            if (adapter.getData().size() <= 10) {
                adapter.loadMoreEnd(true);
            } else {
                adapter.loadMoreEnd(false);
            }
        }
    }

    public static <T> void updateList(int page, List<T> items, BaseQuickAdapter adapter) {
        // With pageSize 1, only an empty page ends loading.
        updatePage(page, 1, items, adapter, null);
    }
}
