package com.mivivik.uninstaller.models;

import android.graphics.drawable.Drawable;

/**
 * One installed package as a row shows it: label, package name, icon, version, and its size both
 * as the rounded MB text shown and as the byte count used for sorting.
 */
public class AppsModel {

    String app_name, app_package, version_name, app_size;
    Drawable app_icon;
    int version_code;
    long app_size_long;

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_package() {
        return app_package;
    }

    public void setApp_package(String app_package) {
        this.app_package = app_package;
    }

    public Drawable getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(Drawable app_icon) {
        this.app_icon = app_icon;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getApp_size() {
        return app_size;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    public long getApp_size_long() {
        return app_size_long;
    }

    public void setApp_size_long(long app_size_long) {
        this.app_size_long = app_size_long;
    }
}
