/*
 * Holds one app's id, name and version code as strings, set once by the constructor, with no
 * getters or setters.
 */
package com.zenmerel.police.market.bean;

/**
 * 待检测更新的应用信息，每个字段名即请求中的字段名
 */
public class MarketAppInfoBean {
    private String appId;
    private String appName;
    private String appVerCode;

    public MarketAppInfoBean(String appId, String appName, String appVerCode) {
        this.appId = appId;
        this.appName = appName;
        this.appVerCode = appVerCode;
    }
}
