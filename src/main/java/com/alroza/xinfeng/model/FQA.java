/*
 * Holds a single message string from JSON key message; no accessors.
 */
package com.alroza.xinfeng.model;

import com.google.gson.annotations.SerializedName;

public class FQA extends BaseBean {
    @SerializedName("message")
    private String message;
}
