/*
 * Gson-mapped invite data: an invite code, a total score, an invite count, a gift list and a list
 * of invited users, each user with a name and a status.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InviteInfo extends BaseBean {
    @SerializedName("code")
    private String code;
    @SerializedName("totalScore")
    private int totalScore;
    @SerializedName("inviteNum")
    private int inviteNum;
    /**
     * The field name differs from the JSON key, since gifts is read from the key gift. Both lists
     * stay null when their key is absent, so callers must check for null before iterating.
     */
    @SerializedName("gift")
    private List<VipDetailPageInfo.VipGift> gifts;
    @SerializedName("inviteList")
    private List<InviteUser> inviteList;

    public String getCode() {
        return code;
    }

    public List<VipDetailPageInfo.VipGift> getGifts() {
        return gifts;
    }

    public List<InviteUser> getInviteList() {
        return inviteList;
    }

    public int getInviteNum() {
        return inviteNum;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGifts(List<VipDetailPageInfo.VipGift> gifts) {
        this.gifts = gifts;
    }

    public void setInviteList(List<InviteUser> inviteList) {
        this.inviteList = inviteList;
    }

    public void setInviteNum(int inviteNum) {
        this.inviteNum = inviteNum;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    /**
     * Each entry holds a userName and an int status, exposed only through getters, so values come
     * only from parsing.
     */
    public static class InviteUser {
        @SerializedName("status")
        private int status;
        @SerializedName("userName")
        private String userName;

        public int getStatus() {
            return status;
        }

        public String getUserName() {
            return userName;
        }
    }
}
