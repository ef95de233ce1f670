/*
 * A lazily created singleton holding the WeChat API and at most one pending auth callback.
 * requestAccessToken stores the callback and sends the auth request. WXEntryActivity later calls
 * onAuthResp, which consumes the callback and either exchanges the code through WeixinApi or
 * reports the error.
 */
package com.alroza.xinfeng.wxapi;

import com.alroza.xinfeng.AirMxApplication;
import com.alroza.xinfeng.model.WeiXinAccess;
import com.briroza.core.net.WeixinApi;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权：向微信请求授权码（回到 WXEntryActivity），再用授权码换取 access_token
 */
public class WeChatHelper {

    private static WeChatHelper instance;

    private final IWXAPI api;
    /**
     * The pending auth callback; null when none waits.
     */
    private WeixinApi.ResultCallback<WeiXinAccess> callback;

    private WeChatHelper() {
        api = WXAPIFactory.createWXAPI(AirMxApplication.getInstance(), "WECHAT_APP_ID_PLACEHOLDER", false);
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
    }

    public static synchronized WeChatHelper getInstance() {
        if (instance == null) {
            instance = new WeChatHelper();
        }
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    public void requestAccessToken(WeixinApi.ResultCallback<WeiXinAccess> callback) {
        // A second request before the first answer replaces the earlier callback, which is then
        // never called.
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_auth";
        api.sendReq(req);
    }

    /**
     * 授权结果：同意则用授权码换取 access_token，否则回调失败
     */
    void onAuthResp(SendAuth.Resp resp) {
        WeixinApi.ResultCallback<WeiXinAccess> callback = this.callback;
        // Clearing before use means a repeated or late response finds null and is dropped, so a
        // callback fires at most once.
        this.callback = null;
        if (callback == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Only ERR_OK carries a code worth exchanging; the token result goes to the same
            // callback.
            WeixinApi.fetchAccessToken(resp.code, callback);
        } else {
            callback.onError(new Exception(resp.errStr));
        }
    }
}
