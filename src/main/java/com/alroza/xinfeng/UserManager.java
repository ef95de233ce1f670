/*
 * Holds the signed-in user's uid and token plus their profile in memory, and mirrors them in
 * PreferenceStore under user_info, logged_UID and logged_token. loadFromPrefs restores memory only
 * when all three stored values exist and agree on the uid. isLoggedIn is the gate that getToken,
 * getUid and getUserInfo check before returning anything. The instance is created when the class
 * loads.
 */
package com.alroza.xinfeng;

import android.text.TextUtils;

import com.alroza.xinfeng.util.PreferenceStore;
import com.alroza.xinfeng.model.UserInfo;
import com.alroza.xinfeng.model.UserLoggedInfo;
import com.google.gson.Gson;

public class UserManager {
    private static UserManager instance = new UserManager();

    private UserLoggedInfo loggedInfo;

    private UserInfo userInfo;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    public String getToken() {
        if (this.isLoggedIn()) {
            return loggedInfo.getToken();
        }
        return null;
    }

    public long getUid() {
        if (this.isLoggedIn()) {
            return loggedInfo.getUid();
        }
        return 0;
    }

    public UserInfo getUserInfo() {
        // Returns null when the cached profile belongs to another uid, e.g. a profile for uid 7
        // while logged in as uid 9, so one account never sees another's profile.
        if (userInfo == null || !isLoggedIn() || loggedInfo.getUid() != userInfo.getUid()) {
            return null;
        }
        return userInfo;
    }

    /**
     * 是否已登录
     */
    public boolean isLoggedIn() {
        // Needs a uid above zero and a non-empty token; uid 0 with a valid token still counts as
        // logged out.
        return loggedInfo != null && loggedInfo.getUid() > 0 && !TextUtils.isEmpty(loggedInfo.getToken());
    }

    /**
     * 加载已保存的数据
     */
    public void loadFromPrefs() {
        PreferenceStore store = PreferenceStore.getInstance();
        // With the empty default, a missing profile skips the whole restore and leaves the
        // in-memory state as it was.
        String userInfoJson = store.getString("user_info", "");
        if (!TextUtils.isEmpty(userInfoJson)) {
            try {
                long uid = store.getLong("logged_UID", 0);
                String token = store.getString("logged_token", null);
                UserInfo savedUserInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
                // Nothing is set unless all four checks pass. A JSON parse failure lands in the
                // catch with the state likewise unchanged.
                if (uid > 0 && !TextUtils.isEmpty(token) && savedUserInfo != null && savedUserInfo.getUid() == uid) {
                    loggedInfo = new UserLoggedInfo();
                    loggedInfo.setUid(uid);
                    loggedInfo.setToken(token);
                    userInfo = savedUserInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 登出，清空数据
     */
    public void logout() {
        // Only the login is dropped in memory. isLoggedIn then turns false, so getUserInfo returns
        // null even though the userInfo field is kept.
        loggedInfo = null;
        PreferenceStore store = PreferenceStore.getInstance();
        store.remove("logged_UID");
        store.remove("logged_token");
        store.remove("user_info");
    }

    /**
     * 保存登录信息
     */
    public void saveLoggedInfo(UserLoggedInfo loggedInfo) {
        // Invalid info is ignored without error, and the previously stored values stay.
        if (loggedInfo != null && loggedInfo.getUid() > 0
                && !TextUtils.isEmpty(loggedInfo.getToken())) {
            PreferenceStore store = PreferenceStore.getInstance();
            store.putLong("logged_UID", loggedInfo.getUid());
            store.putString("logged_token", loggedInfo.getToken());
        }
    }

    /**
     * 更新登录信息
     */
    public void updateLoggedInfo(UserLoggedInfo newInfo) {
        if (newInfo == null) {
            return;
        }
        if (loggedInfo == null) {
            // Fields are copied into the held object, so the caller's newInfo is never kept by
            // reference.
            loggedInfo = new UserLoggedInfo();
        }
        loggedInfo.setToken(newInfo.getToken());
        loggedInfo.setUid(newInfo.getUid());
        // Memory is updated even when saveLoggedInfo declines to persist, for example with an
        // empty token.
        saveLoggedInfo(loggedInfo);
    }


    /**
     * 保存用户信息
     */
    public void saveUserInfo(UserInfo userInfo) {
        // A null argument clears the in-memory profile but leaves the stored JSON in place.
        this.userInfo = userInfo;
        if (userInfo != null) {
            String json = new Gson().toJson(userInfo);
            PreferenceStore.getInstance().putString("user_info", json);
        }
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo(UserInfo newInfo) {
        this.userInfo = newInfo;
        if (newInfo != null) {
            // Unlike saveUserInfo, this stamps the current time on the passed object before
            // serializing, so the stored JSON carries the update time.
            newInfo.setLastUpdate(System.currentTimeMillis());
            String json = new Gson().toJson(newInfo);
            PreferenceStore.getInstance().putString("user_info", json);
        }
    }


}
