/*
 * Describes one model parsed from JSON: an id, a name, an int select value and a list of Temp
 * entries that each carry their own id, name and select. Both levels read a key named "select", so
 * the model as a whole and each entry hold separate ints.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShareModel extends BaseBean {
    /**
     * An inner class, so building one by hand needs an enclosing instance, as in model.new Temp().
     */
    public class Temp implements Serializable {
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("select")
        private int select;

        public String getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public int getSelect() {
            return this.select;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSelect(int select) {
            this.select = select;
        }
    }

    @SerializedName("modelId")
    private int modelId;
    @SerializedName("name")
    private String name;
    @SerializedName("select")
    private int select;
    /**
     * The JSON key is the singular "temp" while the field and its accessors use the plural; the
     * list is null when that key is absent.
     */
    @SerializedName("temp")
    private List<Temp> temps;

    public int getModelId() {
        return this.modelId;
    }

    public String getName() {
        return this.name;
    }

    public int getSelect() {
        return this.select;
    }

    public List<Temp> getTemps() {
        return this.temps;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public void setTemps(List<Temp> temps) {
        this.temps = temps;
    }
}
