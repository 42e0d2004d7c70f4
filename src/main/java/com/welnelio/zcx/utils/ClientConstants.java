/*
 * Builds server endpoint addresses from a base address.
 */
package com.welnelio.zcx.utils;

/**
 * 描述：服务器端的固定地址
 */
public class ClientConstants {
    /**
     * 获取服务器时间的地址
     *
     * @param serverBaseUrl 服务器基地址
     */
    public static String getServerTime(String serverBaseUrl) {
        // A slash is added only when missing, so a base with or without one gives the same result.
        // A null base throws.
        if (!serverBaseUrl.endsWith("/")) {
            serverBaseUrl += "/";
        }
        return serverBaseUrl + "serverTime";
    }
}
