/*
 * Gson-mapped pairing of a cadr integer with three long ids named hepaId, g4Id and carbonId,
 * exposed through plain getters and setters.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

public class EagleMaxCadr extends BaseBean {
    @SerializedName("hepaId")
    private long hepaId;
    @SerializedName("cadr")
    private int cadr;
    /**
     * These ids are longs here, while EagleStatusReport holds its g4Id, hepaId and carbonId as
     * strings.
     */
    @SerializedName("g4Id")
    private long g4Id;
    @SerializedName("carbonId")
    private long carbonId;

    public int getCadr() {
        return cadr;
    }

    public long getCarbonId() {
        return carbonId;
    }

    public long getG4Id() {
        return g4Id;
    }

    public long getHepaId() {
        return hepaId;
    }

    public void setCadr(int cadr) {
        this.cadr = cadr;
    }

    public void setCarbonId(long carbonId) {
        this.carbonId = carbonId;
    }

    public void setG4Id(long g4Id) {
        this.g4Id = g4Id;
    }

    public void setHepaId(long hepaId) {
        this.hepaId = hepaId;
    }
}
