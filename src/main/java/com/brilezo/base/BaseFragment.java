/*
 * Abstract fragment base that inflates the subclass layout and delays its first data load until
 * the view exists and the fragment is visible to the user. Both onViewCreated and
 * setUserVisibleHint call tryLoadData, so whichever condition is met last triggers loadData, once.
 * onDestroyView resets the flags so that a recreated view loads again. The fragment also registers
 * with EventBus in onCreateView, unregisters in onDestroy, and cancels OkGo requests tagged with
 * it when its view is destroyed.
 */
package com.brilezo.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okgo.OkGo;

import org.simple.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    protected Context context;
    private View rootView;

    private boolean firstLoadPending = true;
    private boolean viewReady = false;
    /**
     * Defaults to false and is set only by setUserVisibleHint, so a fragment that never receives
     * that call never loads its data.
     */
    private boolean visibleToUser;
    private boolean pendingVisibleLoad = false;
    private boolean pendingReloadOnVisible = false;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        preInflate();
        beforeInflate();
        rootView = inflater.inflate(getLayoutId(), container, false);
        context = getContext();
        EventBus.getDefault().register(this);

        //returning our layout file.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterViewCreated();
        initViews(view);
        viewReady = true;
        tryLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        // The rootView check ignores hints that arrive before onCreateView; the stored
        // visibleToUser is picked up later by onViewCreated.
        if (isVisibleToUser && rootView != null) {
            tryReloadOnVisible();
            tryVisibleLoad();
            tryLoadData();
        }
    }

    private void tryLoadData() {
        // Example: a true hint arrives first while viewReady is false, so nothing loads;
        // onViewCreated then sets viewReady, and this call runs loadData once and clears
        // firstLoadPending.
        if (firstLoadPending && visibleToUser && viewReady) {
            firstLoadPending = false;
            loadData();
        }
    }

    private void tryVisibleLoad() {
        if (pendingVisibleLoad && visibleToUser && !firstLoadPending && viewReady) {
            pendingVisibleLoad = false;
            onVisibleLazyLoad();
        }
    }

    private void tryReloadOnVisible() {
        if (pendingReloadOnVisible && visibleToUser && !firstLoadPending && viewReady) {
            onVisibleReload();
        }
    }

    protected void onVisibleLazyLoad() {
        loadData();
    }

    protected void onVisibleReload() {
        loadData();
    }

    @Override
    public void onDestroyView() {
        OkGo.getInstance().cancelTag(this);
        // Restoring firstLoadPending makes the next created view load data again once visible;
        // visibleToUser is left as it was.
        resetLoadState();
        super.onDestroyView();
    }

    private void resetLoadState() {
        viewReady = false;
        firstLoadPending = true;
        pendingVisibleLoad = false;
        pendingReloadOnVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void preInflate() {
    }

    protected void beforeInflate() {
    }

    protected void afterViewCreated() {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View rootView);

    protected void loadData() {
    }
}
