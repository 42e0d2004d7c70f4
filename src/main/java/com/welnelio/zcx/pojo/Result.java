/*
 * Holds an API reply's result, description and spid as strings with plain getters and setters.
 * Nothing here interprets the codes.
 */
package com.welnelio.zcx.pojo;

/**
 * 描述：API 返回的通用结果 { "result":"3000", "description":"参数错误", "spid":"" }
 */
public class Result {
    private String result;
    private String description;
    private String spid;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }
}
