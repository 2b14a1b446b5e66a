package com.drabedex.tiktok.vigo.devcops.videostatus.Model;

import java.util.List;

/**
 * One page of the ad backend's AdApi.php ads, with the number of pages of that ad type.
 */
public class CustomAds {

    private int pages;
    private List<CustomAdsModel> ads;

    public int getPages() {
        return pages;
    }

    public List<CustomAdsModel> getAds() {
        return ads;
    }
}
