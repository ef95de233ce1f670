/*
 * Progress callbacks for one share, each given the channel and content type; onError also carries
 * a numeric code and a message.
 */
package com.alroza.xinfeng.share;

public interface ShareListener {

    void onStart(ShareChannel channel, ShareContentType contentType);

    void onSuccess(ShareChannel channel, ShareContentType contentType);

    void onCancel(ShareChannel channel, ShareContentType contentType);

    void onError(ShareChannel channel, ShareContentType contentType, int errorCode, String errorMsg);

}
