/*
 * Models a VIP detail page parsed by Gson: the user's level, score and next score, plus lists of
 * gifts and tasks. VipGift and VipTask are static nested classes, so Gson and other code can
 * create them without an outer VipDetailPageInfo. Gift entries allow only their isUse flag to
 * change after parsing, and task entries have no setters at all.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipDetailPageInfo extends BaseBean {
    /**
     * Only isUse has a setter, so a gift's id, money, name, remark and type stay as parsed.
     */
    public static class VipGift {
        @SerializedName("id")
        private int id;
        /**
         * isUse is an int, not a boolean; the class keeps whatever number the JSON sends and
         * compares nothing against it.
         */
        @SerializedName("isUse")
        private int isUse;
        @SerializedName("money")
        private int money;
        @SerializedName("name")
        private String name;
        @SerializedName("remark")
        private String remark;
        @SerializedName("type")
        private int type;

        public int getId() {
            return this.id;
        }

        public int getIsUse() {
            return this.isUse;
        }

        public int getMoney() {
            return this.money;
        }

        public String getName() {
            return this.name;
        }

        public String getRemark() {
            return this.remark;
        }

        public int getType() {
            return this.type;
        }

        public void setIsUse(int isUse) {
            this.isUse = isUse;
        }
    }

    /**
     * Read-only after parsing; unlike VipGift, its id is a long.
     */
    public static class VipTask {
        @SerializedName("endDate")
        private String endDate;
        @SerializedName("id")
        private long id;
        /**
         * isDone and online are ints as well, kept exactly as the JSON gives them.
         */
        @SerializedName("isDone")
        private int isDone;
        @SerializedName("multiple")
        private int multiple;
        @SerializedName("name")
        private String name;
        @SerializedName("online")
        private int online;
        @SerializedName("remark")
        private String remark;
        @SerializedName("score")
        private int score;
        @SerializedName("type")
        private int type;

        public long getId() {
            return this.id;
        }

        public String getEndDate() {
            return this.endDate;
        }

        public int getIsDone() {
            return this.isDone;
        }

        public int getMultiple() {
            return this.multiple;
        }

        public String getName() {
            return this.name;
        }

        public int getOnline() {
            return this.online;
        }

        public String getRemark() {
            return this.remark;
        }

        public int getScore() {
            return this.score;
        }

        public int getType() {
            return this.type;
        }
    }

    /**
     * The JSON keys "gift" and "task" are singular while the fields and accessors are plural;
     * either list is null when its key is missing.
     */
    @SerializedName("gift")
    private List<VipGift> gifts;
    @SerializedName("level")
    private int level;
    @SerializedName("nextScore")
    private int nextScore;
    @SerializedName("score")
    private int score;
    @SerializedName("task")
    private List<VipTask> tasks;

    /**
     * Returns the list itself, so changes a caller makes to it show up in this object.
     */
    public List<VipGift> getGifts() {
        return this.gifts;
    }

    public int getLevel() {
        return this.level;
    }

    public int getNextScore() {
        return this.nextScore;
    }

    public int getScore() {
        return this.score;
    }

    public List<VipTask> getTasks() {
        return this.tasks;
    }

    public void setGifts(List<VipGift> gifts) {
        this.gifts = gifts;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNextScore(int nextScore) {
        this.nextScore = nextScore;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTasks(List<VipTask> tasks) {
        this.tasks = tasks;
    }
}
