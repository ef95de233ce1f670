/*
 * Two int flags parsed by Gson from JSON, readable only through getters.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

public class ProductFlags {
    /**
     * Any of the keys "eagle", "aw" or "online" fills this field.
     */
    @SerializedName(alternate = {"aw", "online"}, value = "eagle")
    private int eagle;
    @SerializedName("snow")
    private int snow;

    public int getEagle() {
        return this.eagle;
    }

    public int getSnow() {
        return this.snow;
    }
}
