/*
 * Outer envelope of every server reply. The -1 defaults remain whenever Gson finds the field
 * missing in the JSON.
 */
package com.alroza.xinfeng.common.http;

import com.alroza.xinfeng.model.BaseBean;
import com.google.gson.annotations.SerializedName;

/**
 * 返回数据最外层对象
 */
public class ApiResponse<T> extends BaseBean {
    @SerializedName("errorCode")
    public int errorCode = -1;

    @SerializedName("status")
    public int status = -1;

    @SerializedName("data")
    public T data;

    public ApiResponse() {
    }

    public ApiResponse(T data) {
        this.data = data;
    }
}
