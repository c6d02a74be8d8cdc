// Stand-in for the Google Mobile Ads SDK: what its full-screen ads (interstitial, rewarded) share.
// Showing reports shown and impression, then the ad's own end (a reward, say) and dismissed, each
// asynchronously on the main thread as the SDK does. The callback is read when each event is
// delivered, not when show() is called: TwoPlayerSearch sets it after show(). While failToShow is
// set, showing reports only that it failed, as the SDK does when the app is not in the foreground.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {

    public static boolean failToShow;

    private FullScreenContentCallback fullScreenContentCallback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    protected void present(final Runnable beforeDismiss) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (failToShow) {
                    if (fullScreenContentCallback != null) {
                        fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError());
                    }
                    return;
                }
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdShowedFullScreenContent();
                    fullScreenContentCallback.onAdImpression();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        beforeDismiss.run();
                        if (fullScreenContentCallback != null) {
                            fullScreenContentCallback.onAdDismissedFullScreenContent();
                        }
                    }
                });
            }
        });
    }
}
