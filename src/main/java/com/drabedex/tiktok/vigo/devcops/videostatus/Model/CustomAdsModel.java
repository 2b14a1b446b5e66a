package com.drabedex.tiktok.vigo.devcops.videostatus.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One custom ad: its id, its image path under the ad base URL and the store package it promotes.
 */
public class CustomAdsModel {

    private String adId;
    private String path;
    @SerializedName("package")
    private String packageName;

    public String getAdId() {
        return adId;
    }

    public String getPath() {
        return path;
    }

    public String getPackage() {
        return packageName;
    }
}
