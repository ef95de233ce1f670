/*
 * Plain data holder for one share request: channel, content type, and the text, link, url, file
 * path, bitmap, thumbnail path and title that may go with it. Setters and getters store and return
 * values with no checks, so every field may be null. The object keeps the references it is given
 * rather than copying them.
 */
package com.alroza.xinfeng.share;

import android.graphics.Bitmap;

/**
 *
 * 分享内容
 */

public class ShareContent {
    /**
     * 分享渠道
     */
    private ShareChannel channel;
    /**
     * 分享内容类型
     */
    private ShareContentType contentType;
    /**
     * 要分享给微信的文本
     */
    private String text;
    /**
     * 要分享给微信的链接
     */
    private String link;
    /**
     * 要分享给微信的链接
     */
    private String url;
    /**
     * 要分享到微信的文件
     */
    private String filePath;
    /**
     * 要分享给微信的图片
     */
    private Bitmap bitmap;

    /**
     * 要分享给微信的缩略图
     */
    private String thumbnailPath;

    /**
     * 标题
     */
    private String title;
    /**
     * 获取渠道
     *
     * @return {@link ShareChannel}
     */
    public ShareChannel getChannel() {
        return channel;
    }

    /**
     * 获取内容类型
     *
     * @return {@link ShareContentType}
     */
    public ShareContentType getContentType() {
        return contentType;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getTitle() {
        return title;
    }


    public void setChannel(ShareChannel channel) {
        this.channel = channel;
    }

    public void setContentType(ShareContentType contentType) {
        this.contentType = contentType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Stores the caller's Bitmap reference as is, so recycling that bitmap elsewhere also affects
     * what getBitmap returns.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
