// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.rewarded): told when a
// rewarded ad has loaded, with the SDK's empty defaults.
package com.google.android.gms.ads.rewarded;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
    }
}
