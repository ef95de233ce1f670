package com.alroza.xinfeng.model;

/**
 * 获取验证码的返回数据（无字段被读取）
 */
public class ResponseVerifyCode extends BaseBean {
}
