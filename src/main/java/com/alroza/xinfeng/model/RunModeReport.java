/*
 * Parses a run-mode result from JSON into one Effect object and a list of timed Report points,
 * with a getter and a setter for each part. Effect and Report are inner classes, so code that
 * builds them by hand needs an enclosing RunModeReport, as in report.new Effect().
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RunModeReport extends BaseBean {
    public class Effect implements Serializable {
        /**
         * Named as percents, but these three ints take whatever number the JSON holds; nothing
         * here limits them to 0 to 100.
         */
        @SerializedName("electric")
        private int electricPercent;
        @SerializedName("filter")
        private int filterPercent;
        @SerializedName("noise")
        private int noisePercent;

        public int getElectricPercent() {
            return this.electricPercent;
        }

        public int getFilterPercent() {
            return this.filterPercent;
        }

        public int getNoisePercent() {
            return this.noisePercent;
        }

        public void setElectricPercent(int electricPercent) {
            this.electricPercent = electricPercent;
        }

        public void setFilterPercent(int filterPercent) {
            this.filterPercent = filterPercent;
        }

        public void setNoisePercent(int noisePercent) {
            this.noisePercent = noisePercent;
        }
    }

    public class Report implements Serializable {
        /**
         * Each point pairs a long from "time" with a float from "value", and the list keeps the
         * order the JSON gives.
         */
        @SerializedName("time")
        private long time;
        @SerializedName("value")
        private float value;

        public long getTime() {
            return this.time;
        }

        public float getValue() {
            return this.value;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }

    @SerializedName("effect")
    private Effect effect;
    /**
     * Stays null when the JSON has no "report" key, so callers must check it before iterating.
     */
    @SerializedName("report")
    private List<Report> report;

    public Effect getEffect() {
        return this.effect;
    }

    public List<Report> getReport() {
        return this.report;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public void setReport(List<Report> report) {
        this.report = report;
    }
}
