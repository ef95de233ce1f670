/*
 * Receives the chosen share channel and optional content, such as a saved image path.
 */
package com.alroza.xinfeng.share;

public interface ShareCallback {

    void onResult(ShareChannel shareChannel, String content);

}
