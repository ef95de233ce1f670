/*
 * Adds an action bar setup to the base screen: a title and subtitle from overridable resource ids,
 * an up arrow that acts as Back, a reusable loading dialog and an Rx subscription bag. The title
 * is applied in onCreate, before the body of a subclass's own onCreate. The action bar is
 * configured in onPostCreate, after the subclass has set its content view and any toolbar.
 * onDestroy dismisses the dialog and disposes the subscriptions before the base class unregisters
 * and leaves the stack.
 */
package com.briroza.core.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.alroza.xinfeng.common.widgets.LoadingDialog;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 带标题栏（ActionBar）的界面：标题、副标题、返回键、加载提示，以及随界面销毁的请求
 */
public abstract class ToolbarStatusBarActivity extends StatusBarActivity {

    /**
     * Disposed in onDestroy; CompositeDisposable disposes anything added after that at once.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    private LoadingDialog loadingDialog;

    /**
     * 标题文字资源，0 表示没有标题
     */
    public int getToolbarTitleResId() {
        return 0;
    }

    /**
     * 副标题文字资源，0 表示没有副标题
     */
    public int getToolbarSubtitleResId() {
        return 0;
    }

    /**
     * 标题在界面自己的 onCreate 之前设好，界面在 onCreate 中设的标题（setToolbarTitle、setTitle）不被覆盖
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getToolbarTitleResId() != 0) {
            setTitle(getToolbarTitleResId());
        } else {
            // An empty title, rather than no call, keeps the action bar from showing the
            // activity's label when no title resource is given.
            setTitle("");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Null when the theme has no action bar and none was installed through
        // setSupportActionBar; then neither the arrow nor the subtitle is set.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // A subtitle id of 0 leaves alone any subtitle the subclass has set.
            if (getToolbarSubtitleResId() != 0) {
                actionBar.setSubtitle(getToolbarSubtitleResId());
            }
        }
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and is handled like the Back key, so any
        // onBackPressed override applies to it; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showDefaultLoading() {
        showLoading(null);
    }

    public void showLoading(String message) {
        // Created once with this activity as context; repeated calls only change the message and
        // never open a second dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void cancelLoadingMessage() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        cancelLoadingMessage();
        disposables.dispose();
        super.onDestroy();
    }
}
