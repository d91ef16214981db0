/*
 * Points the list adapter library's load-more view at the app's footer layout and its three state
 * views.
 */
package com.brilezo.utils.helper;

import com.brilezo.R;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * List footer: loading, failed and no-more states of a paged list.
 */
public class LoadMoreFooter extends LoadMoreView {

    @Override
    public int getLayoutId() {
        // The three ids below must be views inside this layout.
        return R.layout.layout_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.tv_loadMoreLoading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.tv_loadMoreFail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.tv_loadMoreEnd;
    }
}
