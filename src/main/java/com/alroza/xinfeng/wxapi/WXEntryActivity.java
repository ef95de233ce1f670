/*
 * Receives WeChat results by being started, passes the intent to handleIntent, which calls this
 * handler's onReq or onResp, and finishes at once so no screen stays up.
 */
package com.alroza.xinfeng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alroza.xinfeng.share.ShareManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页：授权结果交给 WeChatHelper，分享结果交给 ShareManager
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatHelper.getInstance().getApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        WeChatHelper.getInstance().getApi().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only auth responses go to WeChatHelper; every other response type, shares included, goes
        // to ShareManager.
        if (resp instanceof SendAuth.Resp) {
            WeChatHelper.getInstance().onAuthResp((SendAuth.Resp) resp);
        } else {
            ShareManager.getInstance().handleResponse(resp);
        }
    }
}
