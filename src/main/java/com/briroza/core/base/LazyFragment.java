/*
 * Defers a subclass's loading until the fragment is first actually seen, then reports every change
 * in whether it is seen. A fragment counts as visible when it is resumed and not hidden, so
 * onResume and onHiddenChanged both lead into becameVisible, while onPause and hiding report it as
 * invisible. The loaded flag makes onLazyLoad run once for each created view.
 */
package com.briroza.core.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alroza.xinfeng.common.widgets.LoadingDialog;

/**
 * 延迟加载的Fragment：第一次对用户可见时调用 onLazyLoad，每次可见性变化调用 onVisibilityChanged
 */
public abstract class LazyFragment extends Fragment {

    /**
     * False until the first becameVisible after each onViewCreated; resetting it there means a
     * rebuilt view loads its data again.
     */
    private boolean loaded;
    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected abstract void onLazyLoad();

    /**
     * @param visible 是否对用户可见
     * @param init    是否是第一次可见
     */
    protected void onVisibilityChanged(boolean visible, boolean init) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loaded = false;
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment kept hidden in a show/hide container is resumed as well, so its visibility
        // waits for onHiddenChanged(false) instead.
        if (!isHidden()) {
            becameVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onVisibilityChanged(false, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onVisibilityChanged(false, false);
        } else if (isResumed()) {
            becameVisible();
        }
    }

    /**
     * Example: on the first showing it calls onLazyLoad and then onVisibilityChanged(true, true),
     * and every later showing only calls onVisibilityChanged(true, false). onLazyLoad runs first,
     * so the visibility callback can rely on the load having started.
     */
    private void becameVisible() {
        boolean init = !loaded;
        if (init) {
            loaded = true;
            onLazyLoad();
        }
        onVisibilityChanged(true, init);
    }

    public void showLoading() {
        // Created on first use from requireContext(), so the fragment must be attached.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(requireContext());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
