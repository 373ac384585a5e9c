package com.draveno.www.http;

/** The login server's reply: code 0 is success, any other code an error described by msg. */
public class BaseResult {
    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
