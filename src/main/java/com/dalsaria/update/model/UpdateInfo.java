/*
 * Serializable holder for one update-check answer: the version code, the update flag, version
 * name, APK URL, size and change log, plus appkey and four more strings that have setters but no
 * getters. UpdateDialog receives it through the Intent extra apkMessage and reads version, size,
 * log, APK URL and code from it. Being Serializable is what lets it travel in that extra.
 */
package com.dalsaria.update.model;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    /**
     * The skip button in UpdateDialog stores String.valueOf(code) under the preference key skip.
     */
    private int code;
    /**
     * Size and log are shown as they are in the dialog, so they stay text.
     */
    private String appkey, update, newVersion, apkUrl, size, updateLog, updateMdl, isMktUpt, dbscDownurl, detailUrl;

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public void setUpdateMdl(String updateMdl) {
        this.updateMdl = updateMdl;
    }

    public void setIsMktUpt(String isMktUpt) {
        this.isMktUpt = isMktUpt;
    }

    public void setDbscDownurl(String dbscDownurl) {
        this.dbscDownurl = dbscDownurl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
