/*
 * Holds one water-use record built in code through its constructor: the water used as a float, and
 * the time used and a time value as longs.
 */
package com.alroza.xinfeng.model;

public class WaterStatistics extends BaseBean {
    private long time;
    private long timeUsed;
    private float waterUsed;

    /**
     * Arguments come in the order water, time used, then time; the last two are both long, so
     * swapping them still compiles.
     */
    public WaterStatistics(float waterUsed, long timeUsed, long time) {
        this.waterUsed = waterUsed;
        this.timeUsed = timeUsed;
        this.time = time;
    }

    public long getTime() {
        return this.time;
    }

    public long getTimeUsed() {
        return this.timeUsed;
    }

    public float getWaterUsed() {
        return this.waterUsed;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeUsed(long timeUsed) {
        this.timeUsed = timeUsed;
    }

    public void setWaterUsed(float waterUsed) {
        this.waterUsed = waterUsed;
    }
}
