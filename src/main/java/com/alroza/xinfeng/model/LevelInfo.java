/*
 * A read-only level record parsed by Gson: the current level, a multiple, a name, the score and
 * the next score.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

/**
 * There are no setters, so after construction the fields change only when Gson fills them by
 * reflection during parsing.
 */
public class LevelInfo {
    @SerializedName("curLevel")
    private int curLevel;
    @SerializedName("multiple")
    private int multiple;
    @SerializedName("name")
    private String name;
    @SerializedName("nextScore")
    private int nextScore;
    @SerializedName("score")
    private int score;

    public int getCurLevel() {
        return this.curLevel;
    }

    public int getMultiple() {
        return this.multiple;
    }

    public String getName() {
        return this.name;
    }

    public int getNextScore() {
        return this.nextScore;
    }

    public int getScore() {
        return this.score;
    }
}
