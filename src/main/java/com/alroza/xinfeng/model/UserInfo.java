/*
 * Carries a user's profile as parsed by Gson: scores and levels for two prefixed tracks plus an
 * unprefixed set, contact details, display settings and a list of integers under
 * "electrolysisTime". Most members are plain getters and setters, and the class is Serializable,
 * so it can be passed whole wherever Java serialization is used. Two getters derive their results:
 * getGonePhnoe returns the phone with its middle characters starred, and getNickName falls back to
 * the uid when no nickname is set.
 */
package com.alroza.xinfeng.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserInfo extends BaseBean implements Serializable {
    @SerializedName("aw20Level")
    private int aw20Level;
    /**
     * Starts at 100 rather than 0; Gson builds the object through the implicit no-arg constructor,
     * so this value survives when the JSON has no "aw20NextScore" key.
     */
    @SerializedName("aw20NextScore")
    private int aw20NextScore = 100;
    @SerializedName("aw20Score")
    private int aw20Score;
    @SerializedName("awLevel")
    private int awLevel;
    /**
     * Same default of 100 as aw20NextScore, kept when "awNextScore" is absent.
     */
    @SerializedName("awNextScore")
    private int awNextScore = 100;
    @SerializedName("awScore")
    private int awScore;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("buyWetFilmUrl")
    private String buyWetFilmUrl;
    /**
     * Null when the JSON has no "electrolysisTime" key; the getter hands out this list itself, not
     * a copy.
     */
    @SerializedName("electrolysisTime")
    private List<Integer> electrolysisTime;
    @SerializedName("email")
    private String email;
    private long lastUpdate;
    /**
     * level, score and nextScore form a third set beside the aw and aw20 ones, read from
     * unprefixed keys, and nextScore has no default, so it stays 0 when missing.
     */
    @SerializedName("level")
    private int level;
    @SerializedName("nextScore")
    private int nextScore;
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("phone")
    private String phone;
    @SerializedName("registTime")
    private String registTime;
    @SerializedName("score")
    private int score;
    @SerializedName("screenDisplay")
    private int screenDisplay;
    @SerializedName("screenDisplayFile")
    private String screenDisplayFile;
    @SerializedName("screenDisplayTime")
    private int screenDisplayTime;
    @SerializedName("sex")
    private int sex;
    @SerializedName("shareInStyle")
    private int shareInStyle;
    @SerializedName("standard")
    private int standard;
    /**
     * A long; getNickName also uses it as its fallback text.
     */
    @SerializedName("uid")
    private long uid;
    private String upgradeVersion;
    @SerializedName("vipScore")
    private int vipScore;
    @SerializedName("weiName")
    private String weiName;
    /**
     * Read from the "weiId" key, although the field and its accessors spell it wexinId.
     */
    @SerializedName("weiId")
    private String wexinId;

    public int getAw20Level() {
        return this.aw20Level;
    }

    public int getAw20NextScore() {
        return this.aw20NextScore;
    }

    public int getAw20Score() {
        return this.aw20Score;
    }

    public int getAwLevel() {
        return this.awLevel;
    }

    public int getAwNextScore() {
        return this.awNextScore;
    }

    public int getAwScore() {
        return this.awScore;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public String getBuyWetFilmUrl() {
        return this.buyWetFilmUrl;
    }

    public List<Integer> getElectrolysisTime() {
        return this.electrolysisTime;
    }

    public String getEmail() {
        return this.email;
    }

    /**
     * Builds the masked phone one character at a time, and returns null when no phone is set.
     */
    public String getGonePhnoe() {
        if (this.phone == null) {
            return null;
        }
        // Each pass appends exactly one character, either the original or "*", so the result is as
        // long as the phone.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < this.phone.length(); i++) {
            // Keeps indices 0 to 2 and 7 onward and stars indices 3 to 6, so "12345678901" becomes
            // "123****8901"; a five-character "12345" becomes "123**", and an empty phone gives an
            // empty string.
            if (i <= 2 || i >= 7) {
                stringBuilder.append(this.phone.charAt(i));
            } else {
                stringBuilder.append("*");
            }
        }
        return stringBuilder.toString();
    }

    public long getLastUpdate() {
        return this.lastUpdate;
    }

    public int getLevel() {
        return this.level;
    }

    public int getNextScore() {
        return this.nextScore;
    }

    /**
     * Never returns null: a null or empty nickName is replaced by the uid in decimal, so uid 42
     * yields "42".
     */
    public String getNickName() {
        return TextUtils.isEmpty(this.nickName) ? this.uid + "" : this.nickName;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getRegistTime() {
        return this.registTime;
    }

    public int getScore() {
        return this.score;
    }

    public int getScreenDisplay() {
        return this.screenDisplay;
    }

    public String getScreenDisplayFile() {
        return this.screenDisplayFile;
    }

    public int getScreenDisplayTime() {
        return this.screenDisplayTime;
    }

    public int getSex() {
        return this.sex;
    }

    public int getShareInStyle() {
        return this.shareInStyle;
    }

    public int getStandard() {
        return this.standard;
    }

    public long getUid() {
        return this.uid;
    }

    public String getUpgradeVersion() {
        return this.upgradeVersion;
    }

    public int getVipScore() {
        return this.vipScore;
    }

    public String getWeiName() {
        return this.weiName;
    }

    public String getWexinId() {
        return this.wexinId;
    }

    public void setAw20Level(int aw20Level) {
        this.aw20Level = aw20Level;
    }

    public void setAw20NextScore(int aw20NextScore) {
        this.aw20NextScore = aw20NextScore;
    }

    public void setAw20Score(int aw20Score) {
        this.aw20Score = aw20Score;
    }

    public void setAwLevel(int awLevel) {
        this.awLevel = awLevel;
    }

    public void setAwNextScore(int awNextScore) {
        this.awNextScore = awNextScore;
    }

    public void setAwScore(int awScore) {
        this.awScore = awScore;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBuyWetFilmUrl(String buyWetFilmUrl) {
        this.buyWetFilmUrl = buyWetFilmUrl;
    }

    public void setElectrolysisTime(List<Integer> electrolysisTime) {
        this.electrolysisTime = electrolysisTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNextScore(int nextScore) {
        this.nextScore = nextScore;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScreenDisplay(int screenDisplay) {
        this.screenDisplay = screenDisplay;
    }

    public void setScreenDisplayFile(String screenDisplayFile) {
        this.screenDisplayFile = screenDisplayFile;
    }

    public void setScreenDisplayTime(int screenDisplayTime) {
        this.screenDisplayTime = screenDisplayTime;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setShareInStyle(int shareInStyle) {
        this.shareInStyle = shareInStyle;
    }

    public void setStandard(int standard) {
        this.standard = standard;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUpgradeVersion(String upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }

    public void setVipScore(int vipScore) {
        this.vipScore = vipScore;
    }

    public void setWeiName(String weiName) {
        this.weiName = weiName;
    }

    public void setWexinId(String wexinId) {
        this.wexinId = wexinId;
    }
}
