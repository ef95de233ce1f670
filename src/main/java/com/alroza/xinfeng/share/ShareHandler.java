/*
 * Abstract share sender: send starts sharing, and onResponse receives the WeChat SDK reply.
 */
package com.alroza.xinfeng.share;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public abstract class ShareHandler {

    public abstract void send(ShareListener listener);

    public abstract void onResponse(BaseResp resp);
}
