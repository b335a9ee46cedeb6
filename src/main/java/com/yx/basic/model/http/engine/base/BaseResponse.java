/*
 * Holds one server answer's code, message and payload as Gson fills them from JSON. isSuccess
 * reads code 0 as success, so an answer with no code field also counts as success, since an int
 * field defaults to 0.
 */
package com.yx.basic.model.http.engine.base;

/**
 * The envelope of every answer of the broker's servers: {code, msg, data}; code 0 is success.
 */
public class BaseResponse<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
