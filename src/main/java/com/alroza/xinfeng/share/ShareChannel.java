package com.alroza.xinfeng.share;

/**
 * 分享渠道
 */
public enum ShareChannel {
    /**
     * 微信朋友圈
     */
    WX_CIRCLE,
    /**
     * 微信好友
     */
    WX_FRIENDS,
    /**
     * 保存到相册
     */
    PHOTO_ALBUM,
}
