/*
 * Singleton that opens share dialogs and carries out the chosen share. Both dialog helpers send
 * the chosen channel into shareImageFile. For WeChat channels it builds a sender, keeps it as the
 * pending handler and starts it; for the album it copies the image file into the photo directory
 * itself. handleResponse passes the WeChat reply to the pending handler once and then clears it.
 * Only one share waits for a reply at a time, and a new share replaces the previous one.
 */
package com.alroza.xinfeng.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.alroza.xinfeng.AirMxApplication;
import com.alroza.xinfeng.util.DateUtils;
import com.alroza.xinfeng.util.FileHelper;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.File;

public class ShareManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static ShareManager instance = new ShareManager();
    /**
     * Tracks only one outstanding WeChat share; starting another overwrites this field even if an
     * earlier reply has not arrived.
     */
    private ShareHandler pendingHandler = null;

    private ShareManager() {}

    public static ShareManager getInstance() {
        return instance;
    }

    /**
     * This dialog has no preview bitmap, so its callback fires at once with null content and the
     * given imagePath is used instead; previewBitmap is only passed on to the share.
     */
    public Dialog showShareDialogWithPath(Activity context, final Bitmap previewBitmap, final String imagePath, final ShareListener shareListener) {
        ShareDialog.Builder builder = new ShareDialog.Builder(context);
        builder.setCancelable(true);
        builder.setType(0);
        builder.setCanceledOnTouchOutside(true);
        builder.setChannels(ShareChannel.WX_CIRCLE, ShareChannel.WX_FRIENDS, ShareChannel.PHOTO_ALBUM);
        builder.setCallback(new ShareCallback() {
            @Override
            public void onResult(ShareChannel shareChannel, String content) {
                shareImageFile(shareChannel,previewBitmap,imagePath,shareListener);
            }
        });
        Dialog dialog = builder.build();
        dialog.show();
        return dialog;
    }

    /**
     * Here the dialog saves previewBitmap itself and calls back with the saved temporary path, and
     * it recycles previewBitmap when it closes. Outside taps do not dismiss, because that builder
     * flag stays false.
     */
    public Dialog showShareDialogWithBitmap(Activity context, final Bitmap previewBitmap, final ShareListener shareListener) {
        ShareDialog.Builder builder = new ShareDialog.Builder(context);
        builder.setCancelable(true);
        builder.setType(1);
        builder.setPreviewBitmap(previewBitmap);
        builder.setChannels(ShareChannel.WX_CIRCLE, ShareChannel.WX_FRIENDS, ShareChannel.PHOTO_ALBUM);
        builder.setCallback(new ShareCallback() {
            @Override
            public void onResult(ShareChannel shareChannel, String imagePath) {
                shareImageFile(shareChannel,previewBitmap,imagePath,shareListener);
            }
        });
        Dialog dialog = builder.build();
        dialog.show();
        return  dialog;
    }


    /**
     * The handler is cleared even when none was pending, so a repeated reply finds nothing to
     * deliver to.
     */
    public void handleResponse(BaseResp response) {

        if (pendingHandler != null) {
            pendingHandler.onResponse(response);
        }
        pendingHandler = null;
    }


    /**
     * 分享文本
     */
    public void shareText(ShareChannel channel, String text, ShareListener shareListener) {
        // Empty or null text stops here with a toast and no listener call.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show("分享内容不能为null");
            return;
        }
        // Only WX_FRIENDS is handled and other channels show a toast; a null channel throws
        // NullPointerException in the switch.
        switch (channel) {
            case WX_FRIENDS:
                pendingHandler = WeChatShareSender.createFileShare(channel, text, "WECHAT_APP_ID_PLACEHOLDER");
                pendingHandler.send(shareListener);
                break;
            default:
                ToastUtils.show("分享类型未找到");
                break;
        }
    }

    /**
     * 分享图片
     */
    public void shareImageFile(ShareChannel channel, Bitmap bitmap,String path, ShareListener shareListener) {
        // A missing path stops every channel, including the album, before any listener call.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show("图片路径为null");
            return;
        }
        switch (channel) {
            case WX_CIRCLE:
            case WX_FRIENDS:
                pendingHandler = WeChatShareSender.createImageShare(channel, bitmap, path, "WECHAT_APP_ID_PLACEHOLDER");
                pendingHandler.send(shareListener);
                break;
            // Saving to the album runs synchronously on the caller's thread: onStart, then a copy
            // into the photo directory under a time-stamped name, then onSuccess or onError.
            case PHOTO_ALBUM:
                //指定文件保存路径
                if(shareListener!=null){
                    shareListener.onStart(channel,ShareContentType.IMAGE);
                }
                File originalFile = new File(path);

                // Example: a save at 14:05:09 gives a name ending in 140509.JPEG after the date
                // digits, so two saves in the same second get the same name.
                String fileName = "AIRMX_" + DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".JPEG";
                File nowPath = new File(FileHelper.getPhotoDir(), fileName);
                if (FileHelper.copyFile(originalFile, nowPath)) {
                    if(shareListener!=null){
                        shareListener.onSuccess(channel,ShareContentType.IMAGE);
                    }
                    // The media scanner broadcast makes the copied file show up in gallery apps,
                    // and it is sent only after a successful copy.
                    Uri uri = Uri.fromFile(nowPath);
                    Intent localIntent = new Intent(
                            "android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                    AirMxApplication.getInstance().sendBroadcast(localIntent);
                } else {
                    if(shareListener != null){
                        // The code evaluates to 259 and tells the listener the copy failed.
                        shareListener.onError(channel, ShareContentType.IMAGE,257+2,"保存图片失败");
                    }
                }
                break;
            default:
                ToastUtils.show("分享类型未找到");
                break;
        }
    }
}
