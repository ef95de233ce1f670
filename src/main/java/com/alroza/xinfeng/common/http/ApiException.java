/*
 * Unchecked exceptions that carry a business error code along with the message. ResultException
 * keeps the code the server returned. ResponseException has no server code and always reports -1.
 */
package com.alroza.xinfeng.common.http;

/**
 * 接口请求异常：业务错误码与描述
 */
public class ApiException extends RuntimeException {

    private final int errCode;

    public ApiException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }

    /**
     * 业务状态不为200
     */
    public static class ResultException extends ApiException {
        public ResultException(int errCode, String message) {
            super(errCode, message);
        }
    }

    /**
     * HTTP错误或返回体为空
     */
    public static class ResponseException extends ApiException {
        public ResponseException(String message) {
            super(-1, message);
        }
    }
}
