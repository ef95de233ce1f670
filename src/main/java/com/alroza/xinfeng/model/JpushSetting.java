/*
 * Carries five int settings that Gson reads from and writes to the JSON keys "lx", "ota", "share",
 * "water" and "wetFilm", each reached through a getter and a setter. The class adds no logic
 * beyond these fields, and anything else comes from BaseBean, which it extends.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

public class JpushSetting extends BaseBean {
    @SerializedName("lx")
    private int lx;
    @SerializedName("ota")
    private int ota;
    @SerializedName("share")
    private int share;
    @SerializedName("water")
    private int water;
    @SerializedName("wetFilm")
    private int wetFilm;

    public int getLx() {
        return this.lx;
    }

    public int getOta() {
        return this.ota;
    }

    public int getShare() {
        return this.share;
    }

    public int getWater() {
        return this.water;
    }

    public int getWetFilm() {
        return this.wetFilm;
    }

    public void setLx(int lx) {
        this.lx = lx;
    }

    public void setOta(int ota) {
        this.ota = ota;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public void setWater(int water) {
        this.water = water;
    }

    public void setWetFilm(int wetFilm) {
        this.wetFilm = wetFilm;
    }
}
