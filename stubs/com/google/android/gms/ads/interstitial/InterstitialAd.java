// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.interstitial): a blank
// placeholder interstitial. Loading always succeeds, asynchronously on the main thread; showing
// reports as FullScreenAd does.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {

    private InterstitialAd() {
    }

    public static void load(@NonNull Context context, @NonNull String adUnitId,
                            @NonNull AdRequest adRequest, @NonNull InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void show(@NonNull Activity activity) {
        present(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
