/*
 * Gson target for the reply that carries access_token and openid. Each getter returns null when
 * its key was absent.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

/**
 * 微信授权码换取的access_token与openid
 */
public class WeiXinAccess extends BaseBean {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("openid")
    private String openid;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenid() {
        return openid;
    }
}
