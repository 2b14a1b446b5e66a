// Stand-in for Audience Network (an ad service, its dependencies not served): an ad error.
package com.facebook.ads;

public class AdError {
}
