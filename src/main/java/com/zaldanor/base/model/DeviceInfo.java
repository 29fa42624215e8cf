/*
 * Captures a snapshot of client and device details when an instance is created: fixed client
 * version values, the creation time, the default locale's language code, and the OS release, model
 * and brand read from android.os.Build. The fields are private and have no accessors here, so
 * toString is the only shown way to read them.
 */
package com.zaldanor.base.model;

import android.os.Build;

import java.util.Date;
import java.util.Locale;

public class DeviceInfo {

    /**
     * 客户端版本名称
     */
    private String clientVersionName = "1.1.2";
    /**
     * 客户端版本号
     */
    private Integer clientVersionCode = 8;
    /**
     * 客户端当前时间
     */
    private Date clientTime = new Date();
    /**
     * 系统语言
     */
    private String systemLanuage = Locale.getDefault().getLanguage();
    /**
     * 系统版本
     */
    private String systemVersion = Build.VERSION.RELEASE;
    /**
     * 系统型号
     */
    private String phoneModel = Build.MODEL;
    /**
     * 系统品牌
     */
    private String phoneBrand = Build.BRAND;

    @Override
    public String toString() {
        // Prints every field in declaration order, and string fields are wrapped in single quotes.
        return "DeviceInfo{" +
                "clientVersionName='" + clientVersionName + '\'' +
                ", clientVersionCode=" + clientVersionCode +
                ", clientTime=" + clientTime +
                ", systemLanuage='" + systemLanuage + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", phoneModel='" + phoneModel + '\'' +
                ", phoneBrand='" + phoneBrand + '\'' +
                '}';
    }
}
