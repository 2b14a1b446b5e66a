// Stand-in for Audience Network (an ad service, its dependencies not served): an ad.
package com.facebook.ads;

public interface Ad {
}
