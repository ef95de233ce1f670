/*
 * Holds one int value given at construction, read through getValue.
 */
package com.alroza.xinfeng.event;

public class Session {

    private int value;

    public Session(long sessionId, int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
