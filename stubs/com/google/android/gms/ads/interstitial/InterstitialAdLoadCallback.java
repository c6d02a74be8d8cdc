// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.interstitial): told when an
// interstitial ad has loaded, with the SDK's empty defaults.
package com.google.android.gms.ads.interstitial;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
    }
}
