/*
 * Holds five values for one device: an on/off flag and four int levels named current, target,
 * start and stop, each with a plain getter and setter. Nothing here checks a range or ties the
 * levels to each other, and a new instance starts with every level at 0 and the flag false.
 */
package com.alroza.xinfeng.model;

public class DeviceState {
    private int currentLevel;
    private boolean enabled;
    private int startLevel;
    private int stopLevel;
    private int targetLevel;

    public int getCurrentLevel() {
        return this.currentLevel;
    }

    public int getTargetLevel() {
        return this.targetLevel;
    }

    public int getStartLevel() {
        return this.startLevel;
    }

    public int getStopLevel() {
        return this.stopLevel;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setTargetLevel(int targetLevel) {
        this.targetLevel = targetLevel;
    }

    public void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
    }

    public void setStopLevel(int stopLevel) {
        this.stopLevel = stopLevel;
    }
}
