/*
 * Wraps every server reply as a code, a message and typed data. It also builds the three local
 * failure replies through one private factory. A caller checks code first and reads data only when
 * code is 0. The local failures always have null data and a negative code from -1001 to -1003, so
 * they cannot be taken for success.
 */
package com.obtetec.smartlock.model.bean;

/**
 * The envelope of every server answer. code 0 means success; otherwise message says why.
 */
public class ResponseBase<T> {
    private int code;
    private String message;
    private T data;

    public ResponseBase() {
    }

    /** An HTTP 200 answer without a body. */
    public static <T> ResponseBase<T> obtainEmpty() {
        return obtain(-1001, "服务器无数据返回");
    }

    /** An HTTP status other than 200. */
    public static <T> ResponseBase<T> obtainError() {
        return obtain(-1002, "服务器异常");
    }

    /** The request could not be made or its answer could not be read. */
    public static <T> ResponseBase<T> obtainException() {
        return obtain(-1003, "网络异常，请检查网络");
    }

    /**
     * Sets the fields directly and leaves data null. T is inferred at each call site, so the same
     * failure reply fits whatever data type the caller expects.
     */
    private static <T> ResponseBase<T> obtain(int code, String message) {
        ResponseBase<T> response = new ResponseBase<>();
        response.code = code;
        response.message = message;
        return response;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
