/*
 * Holds an app's name, version, file length and download URL as strings. Every field starts as an
 * empty string, so a getter returns "" rather than null until its setter runs.
 */
package com.fenlerix.android.bean;

public class DownLoadBean {
    private String app_name = "";
    private String app_version = "";
    private String app_filelength = "";
    private String app_url = "";

    public void SetAppName(String appName) {
        app_name = appName;
    }

    public void SetAppVersion(String appversion) {
        app_version = appversion;
    }

    public void SetAppLength(String appFilelength) {
        app_filelength = appFilelength;
    }

    public void SetAppUrl(String appUrl) {
        app_url = appUrl;
    }

    public String GetAppName() {
        return app_name;
    }

    public String GetAppVersion() {
        return app_version;
    }

    public String GetAppLength() {
        return app_filelength;
    }

    public String GetAppUrl() {
        return app_url;
    }
}
