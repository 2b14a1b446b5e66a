package com.drabedex.tiktok.vigo.devcops.videostatus.Model;

/**
 * The ad backend's answer to a registered click. The app reads nothing from it.
 */
public class CustomAdsClickModel {
}
