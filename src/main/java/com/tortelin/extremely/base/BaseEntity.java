/*
 * Holds the msg and return_code fields that every reply shares; the entity classes extend it so
 * Gson fills these along with their data.
 */
package com.tortelin.extremely.base;

/**
 * 接口返回的公共部分：return_code 为 0 表示成功，msg 用于提示
 */
public class BaseEntity {

    private String msg;
    /**
     * An int defaulting to 0 when the JSON lacks the field, which callers treat the same as
     * success.
     */
    private int return_code;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public String getMsg() {
        return msg;
    }

    public int getReturn_code() {
        return return_code;
    }
}
