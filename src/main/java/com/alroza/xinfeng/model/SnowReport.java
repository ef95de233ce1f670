/*
 * Holds one timed reading parsed by Gson: ints under co2, pm25, pm10, pm100, opm25 and the short
 * keys h, oh, ot and t, plus a long time and a version string. Its compareTo orders reports by
 * that time, so a list sorted by natural order runs from the smallest time to the largest.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

/**
 * Comparable is used in its raw form, so compareTo receives an Object and has to check the type
 * itself.
 */
public class SnowReport extends BaseBean implements Comparable {
    @SerializedName("co2")
    private int co2;
    @SerializedName("h")
    private int h;
    @SerializedName("oh")
    private int oh;
    @SerializedName("opm25")
    private int opm25;
    @SerializedName("ot")
    private int ot;
    @SerializedName("pm10")
    private int pm10;
    @SerializedName("pm100")
    private int pm100;
    @SerializedName("pm25")
    private int pm25;
    @SerializedName("t")
    private int t;
    @SerializedName("time")
    private long time;
    @SerializedName("version")
    String version;

    /**
     * Returns -1 for null or any argument that is not a SnowReport, so this report counts as the
     * smaller one; for two reports with times 1000 and 2500, Long.compare gives a negative result
     * and the first sorts ahead.
     */
    @Override
    public int compareTo(Object obj) {
        // The times are compared as longs, so gaps of any size keep their order.
        return obj == null ? -1 : obj instanceof SnowReport ? Long.compare(getTime(), ((SnowReport) obj).getTime()) : -1;
    }

    public int getCo2() {
        return this.co2;
    }

    public int getH() {
        return this.h;
    }

    public int getOh() {
        return this.oh;
    }

    public int getOpm25() {
        return this.opm25;
    }

    public int getOt() {
        return this.ot;
    }

    public int getPm10() {
        return this.pm10;
    }

    public int getPm100() {
        return this.pm100;
    }

    public int getPm25() {
        return this.pm25;
    }

    public int getT() {
        return this.t;
    }

    public long getTime() {
        return this.time;
    }

    public String getVersion() {
        return this.version;
    }

    public void setCo2(int co2) {
        this.co2 = co2;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setOh(int oh) {
        this.oh = oh;
    }

    public void setOpm25(int opm25) {
        this.opm25 = opm25;
    }

    public void setOt(int ot) {
        this.ot = ot;
    }

    public void setPm10(int pm10) {
        this.pm10 = pm10;
    }

    public void setPm100(int pm100) {
        this.pm100 = pm100;
    }

    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }

    public void setT(int t) {
        this.t = t;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
