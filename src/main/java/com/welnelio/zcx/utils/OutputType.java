/*
 * Lists the reply formats, each carrying the lowercase string sent to the server.
 */
package com.welnelio.zcx.utils;

/**
 * 描述：请求的返回格式，以参数 ot 发给服务器
 */
public enum OutputType {
    JSON("json"), XML("xml"), FILE("file");

    private final String mValue;

    OutputType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
