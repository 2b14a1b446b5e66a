// Stand-in for Audience Network (an ad service, its dependencies not served): a banner size.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
