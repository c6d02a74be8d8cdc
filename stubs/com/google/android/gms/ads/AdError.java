// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): the error type of the
// callbacks. The stand-in's loads never fail; a show fails only while FullScreenAd.failToShow is set.
package com.google.android.gms.ads;

public class AdError {
}
