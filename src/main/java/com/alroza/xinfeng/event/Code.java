/*
 * Immutable event object carrying one int count, fixed at construction.
 */
package com.alroza.xinfeng.event;

public class Code {

    public final int count;

    public Code(int count) {
        this.count = count;
    }
}
