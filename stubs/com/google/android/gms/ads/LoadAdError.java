// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): the load error type of the
// callbacks. The stand-in's loads never fail, so none is ever made.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
