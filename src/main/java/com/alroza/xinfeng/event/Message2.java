/*
 * Event object carrying one immutable text string set at construction.
 */
package com.alroza.xinfeng.event;

public class Message2 {

    public final String text;

    public Message2(String text, int duration) {
        this.text = text;
    }
}
