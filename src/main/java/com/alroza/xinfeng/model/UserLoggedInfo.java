/*
 * Holds a login result parsed by Gson: a token string, a long uid and an int pushRemind value,
 * each with a getter and a setter.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

public class UserLoggedInfo extends BaseBean {
    @SerializedName("pushRemind")
    private int pushRemind;
    /**
     * Gson leaves this null when the response has no "token" key.
     */
    @SerializedName("token")
    private String token;
    @SerializedName("uid")
    private long uid;

    public int getPushRemind() {
        return this.pushRemind;
    }

    public String getToken() {
        return this.token;
    }

    public long getUid() {
        return this.uid;
    }

    public void setPushRemind(int pushRemind) {
        this.pushRemind = pushRemind;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
