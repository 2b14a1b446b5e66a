/*
 * Gson target for the ad configuration answer. Status carries the status text and the ad type.
 * Data carries the application id and one unit id per ad format. Gson fills the private fields by
 * reflection, so each field name must match its JSON key, and a missing key leaves that field
 * null.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Model;

/**
 * The ad backend's AdMob.php answer: a status with the ad type, and the ad units.
 */
public class AdsModel {

    /**
     * Null when the answer has no status object, so readers must check it before calling getStatus
     * or getAdType.
     */
    private Status status;
    private Data data;

    public Status getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Status {
        private String status;
        private String adType;

        public String getStatus() {
            return status;
        }

        public String getAdType() {
            return adType;
        }
    }

    public static class Data {
        private String bannerAdUnit;
        private String applicationId;
        private String interstitialAdUnit;
        private String rewardedVideoAdUnit;
        private String nativeBannerAdUnit;
        private String nativeAdUnit;
        private String mediumAdUnit;

        public String getBannerAdUnit() {
            return bannerAdUnit;
        }

        public String getApplicationId() {
            return applicationId;
        }

        public String getInterstitialAdUnit() {
            return interstitialAdUnit;
        }

        public String getRewardedVideoAdUnit() {
            return rewardedVideoAdUnit;
        }

        public String getNativeBannerAdUnit() {
            return nativeBannerAdUnit;
        }

        public String getNativeAdUnit() {
            return nativeAdUnit;
        }

        public String getMediumAdUnit() {
            return mediumAdUnit;
        }
    }
}
