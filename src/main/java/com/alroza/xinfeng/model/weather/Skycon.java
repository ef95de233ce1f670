/*
 * Sky-condition values that Gson maps from identically named JSON strings through @SerializedName.
 * Each constant carries a numeric id and a Chinese label, and getDesc hands the display name to
 * AirLevelHelper.
 */
package com.alroza.xinfeng.model.weather;

import com.alroza.xinfeng.util.AirLevelHelper;
import com.google.gson.annotations.SerializedName;

public enum Skycon {
    @SerializedName("CLEAR_DAY")
    CLEAR_DAY(0, "晴"), @SerializedName("CLEAR_NIGHT")
    CLEAR_NIGHT(1, "晴"), @SerializedName("PARTLY_CLOUDY_DAY")
    PARTLY_CLOUDY_DAY(2, "多云"), @SerializedName("PARTLY_CLOUDY_NIGHT")
    PARTLY_CLOUDY_NIGHT(3, "多云"), @SerializedName("CLOUDY")
    CLOUDY(4, "阴"), @SerializedName("RAIN")
    RAIN(5, "雨"), @SerializedName("SNOW")
    SNOW(6, "雪"), @SerializedName("WIND")
    WIND(7, "风"), @SerializedName("HAZE")
    HAZE(8, "雾霾沙尘");

    private int id;
    private String desc;

    Skycon(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    public String getDesc() {
        // Looks the name up in AirLevelHelper.skyconName for this constant instead of returning
        // desc.
        return AirLevelHelper.INSTANCE.skyconName(this);
    }

    public int getId() {
        return id;
    }
}
