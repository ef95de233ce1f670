/*
 * Full-screen dialog, anchored at the bottom, that shows share-channel buttons and hands the
 * user's choice to a ShareCallback. A Builder collects the channels, callback, cancel rules, a
 * layout type and an optional preview bitmap, and the constructor applies them to the window and
 * views. Clicking a channel reports it directly with null content. When a preview bitmap exists,
 * the click first saves the bitmap to a temporary file off the main thread and then reports the
 * saved path. The dialog treats the preview bitmap as its own and recycles it when it is detached
 * from its window.
 */
package com.alroza.xinfeng.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.util.ScreenUtils;
import com.alroza.xinfeng.common.widgets.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private Builder options;

    private View background;

    private View cancelButton;

    private View wxCircleButton;

    private View wxFriendsButton;

    private View albumButton;

    private View panel;

    private View progressView;

    private View dismissArea;

    private ImageView previewImage;

    /**
     * Window and view setup run here in the constructor, so every Builder option must be set
     * before build is called.
     */
    public ShareDialog(Builder builder) {
        super(builder.activity, builder.style);
        options = builder;
        initWindow();
    }

    private void initWindow() {
        Window window = getWindow();
        ScreenUtils screenUtils = ScreenUtils.getInstance();
        screenUtils.setTransparentStatusBar(window);
        screenUtils.setStatusBarColor(window, Color.TRANSPARENT);
        initViews();
        // A fully transparent background removes the default dialog frame, so the layout's own
        // backgrounds show through.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // MATCH_PARENT in both directions with bottom gravity lets the dialog cover the whole
        // screen, with the button panel at its bottom edge.
        WindowManager.LayoutParams lp = window.getAttributes();
        // 透明度
        lp.alpha = 1.0f;
        //设置Dialog位置
        lp.gravity = Gravity.BOTTOM;
        //设置Dialog宽度
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        //设置Dialog高度
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        //设置Dialog x坐标
        lp.x = 0;
        //设置Dialog y坐标
        lp.y = 0;
        window.setAttributes(lp);

        // setCancelable governs the back key and setCanceledOnTouchOutside governs taps outside
        // the window. Because the window fills the screen, taps on dismissArea are handled
        // separately in initViews.
        setCancelable(options.cancelable);
        setCanceledOnTouchOutside(options.dismissOnTouchOutside);
    }

    /**
     * Looks up the share layout's views and styles them by options.type, then shows and wires only
     * the buttons for the requested channels. Buttons for channels not in the list keep the
     * visibility the layout gives them.
     */
    private void initViews() {
        setContentView(R.layout.layout_dialog_share);
        background = findViewById(R.id.zi);
        cancelButton = findViewById(R.id.zc);
        panel = findViewById(R.id.zb);
        dismissArea = findViewById(R.id.zg);
        previewImage = findViewById(R.id.zh);
        wxCircleButton = findViewById(R.id.zj);
        wxFriendsButton = findViewById(R.id.zk);
        albumButton = findViewById(R.id.ze);
        progressView = findViewById(R.id.zd);

        Resources resources = getContext().getResources();
        // Type 1 is the preview style, with a cancel button and an image background. Any other
        // value, including the default 0, uses the dimmed style without a cancel button.
        if (options.type == 1) {
            cancelButton.setVisibility(View.VISIBLE);
            background.setBackgroundResource(R.drawable.share_preview_background);
            panel.setBackground(null);
        } else {
            cancelButton.setVisibility(View.GONE);
            background.setBackgroundColor(resources.getColor(R.color.share_dim));
            panel.setBackgroundColor(resources.getColor(R.color.ebony_clay));
            if (options.dismissOnTouchOutside) {
                dismissArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }


        // The area outside the panel dismisses only when the builder enabled
        // dismissOnTouchOutside; otherwise it gets no click handler.
        if (options.dismissOnTouchOutside) {
            dismissArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // A recycled bitmap cannot be drawn, so the preview appears only for a live bitmap;
        // otherwise the image view keeps the layout's visibility.
        if (options.previewBitmap != null && !options.previewBitmap.isRecycled()) {
            previewImage.setImageBitmap(options.previewBitmap);
            previewImage.setVisibility(View.VISIBLE);
        }


        // With null channels no button is made visible here, and a repeated channel just sets up
        // the same button again.
        if (options.channels != null) {
            for (ShareChannel channel : options.channels) {
                switch (channel) {
                    case WX_CIRCLE:
                        wxCircleButton.setVisibility(View.VISIBLE);
                        wxCircleButton.setOnClickListener(this);
                        break;
                    case WX_FRIENDS:
                        wxFriendsButton.setVisibility(View.VISIBLE);
                        wxFriendsButton.setOnClickListener(this);
                        break;
                    case PHOTO_ALBUM:
                        albumButton.setVisibility(View.VISIBLE);
                        albumButton.setOnClickListener(this);
                        break;
                }
            }
        }

        // The progress overlay gets a click listener so that it takes taps while visible, and
        // onClick then ignores those taps.
        cancelButton.setOnClickListener(this);
        progressView.setOnClickListener(this);
        // Bottom padding equal to the navigation bar height keeps the buttons above that bar.
        int navigationBarHeight = ScreenUtils.getNavigationBarHeight(options.activity);
        panel.setPadding(0, 0, 0, navigationBarHeight);
    }


    /**
     * Maps the clicked view to a channel. A channel click does nothing unless a callback is set,
     * and the dialog stays open after the choice.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(progressView)) {
            return;
        }
        // Cancel leaves the channel null, so after the dismiss nothing is reported.
        if (v.equals(cancelButton)) {
            dismiss();
        }
        ShareChannel channel = null;
        if (v.equals(wxCircleButton)) {
            channel = ShareChannel.WX_CIRCLE;
        } else if (v.equals(wxFriendsButton)) {
            channel = ShareChannel.WX_FRIENDS;
        } else if (v.equals(albumButton)) {
            channel = ShareChannel.PHOTO_ALBUM;
        }
        if (channel != null && options.callback != null) {
            // Example: with a preview set, tapping the album button saves the bitmap and later
            // calls onResult(PHOTO_ALBUM, savedPath) on the main thread.
            if (options.previewBitmap != null) {
                shareImage(channel);
            } else if (options.callback != null) {
                options.callback.onResult(channel, null);
            }
        }
    }


    /**
     * Recycles the preview bitmap once the dialog leaves the window, so callers must not draw it
     * afterwards. A later dialog given the same bitmap shows no preview, because initViews skips
     * recycled bitmaps.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (options != null && options.previewBitmap != null) {
            options.previewBitmap.recycle();
        }
    }

    /**
     * Shows the progress overlay and hands the path returned by BitmapShareUtils.saveTempImage to
     * the callback. The overlay stays visible until that path or an error arrives.
     */
    private void shareImage(ShareChannel channel) {
        progressView.setVisibility(View.VISIBLE);
        if (options.previewBitmap != null) {
            // Saving runs off the main thread and the result is delivered on the main thread. On
            // error the progress overlay is hidden and a toast is shown.
            Observable.<String>create(
                    emitter -> emitter.onNext(BitmapShareUtils.saveTempImage(options.previewBitmap)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String path) {
                            // The callback is read from the Builder again at delivery time, so it
                            // is checked again here.
                            if(options.callback!=null){
                                options.callback.onResult(channel,path);
                            }
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show("生成图片失败");
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            ToastUtils.show("生成图片失败");
            progressView.setVisibility(View.GONE);
        }

    }


    /**
     * Collects the options ShareDialog reads directly, and each setter returns the builder for
     * chaining. Unset fields keep Java defaults: style 0 (the default dialog theme), type 0, both
     * flags false, and no channels, callback or preview.
     */
    public static class Builder {
        private int style;
        /**
         * 显示的按钮
         */
        private ShareChannel[] channels;
        /**
         * 选择分享渠道后的回调
         */
        private ShareCallback callback;
        /**
         * 按返回键是否可以取消
         */
        private boolean cancelable;
        /**
         * 是否点击加载框以外的区域
         */
        private boolean dismissOnTouchOutside;

        private Activity activity;

        /**
         * 1 selects the preview layout with a cancel button; every other value selects the dimmed
         * layout.
         */
        private int type;

        /**
         * The dialog takes this bitmap over and recycles it on detach.
         */
        private Bitmap previewBitmap;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialog build() {

            return new ShareDialog(this);
        }


        /**
         * 按返回键是否取消
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 是否点击加载框以外的区域
         *
         */
        public Builder setCanceledOnTouchOutside(boolean cancelable) {
            this.dismissOnTouchOutside = cancelable;
            return this;
        }

        /**
         * 选择分享渠道后的回调
         */
        public Builder setCallback(ShareCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setPreviewBitmap(Bitmap previewBitmap) {
            this.previewBitmap = previewBitmap;
            return this;
        }

        /**
         * 展示的按钮
         */
        public Builder setChannels(ShareChannel... channels) {
            this.channels = channels;
            return this;
        }
    }
}
