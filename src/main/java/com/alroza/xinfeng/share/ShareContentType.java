/*
 * Kinds of content a share can carry: image, text, link or file.
 */
package com.alroza.xinfeng.share;

/**
 * 分享内容类型
 */
public enum ShareContentType {
    IMAGE,
    TEXT,
    LINK,
    FILE
}
