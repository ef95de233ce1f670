/*
 * Inflates a subclass's layout, then runs its view setup and its first data load, and provides a
 * lazily built loading dialog and a bag of Rx subscriptions. onCreateView keeps the inflated root
 * so findView can search it. onViewCreated then calls initViews before loadData, so loaders can
 * rely on views already being bound. The dialog is dismissed with the view, while the
 * subscriptions live until the fragment itself is destroyed.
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

import io.reactivex.disposables.CompositeDisposable;

/**
 * 由布局生成界面的Fragment：生成后依次调用 initViews 与 loadData
 */
public abstract class BaseViewFragment extends Fragment {

    /**
     * Disposed once in onDestroy, not in onDestroyView, so requests added here keep running while
     * a view is torn down and rebuilt for the same fragment.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    protected View rootView;

    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void loadData() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadData();
    }

    /**
     * Works only after onCreateView has set rootView; before that it throws a
     * NullPointerException. The result is cast to whatever T the caller assigns it to.
     */
    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public void showLoadingMessage(String message) {
        // Built on first use with requireContext(), which throws if the fragment is not attached;
        // later calls reuse the same dialog and only swap its message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(requireContext());
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        dismissLoading();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
