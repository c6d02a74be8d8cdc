// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.rewarded): the options sent
// with a reward for the ad server's callback; the stand-in has no ad server and only keeps them.
package com.google.android.gms.ads.rewarded;

import androidx.annotation.NonNull;

public final class ServerSideVerificationOptions {

    private final String customData;

    private ServerSideVerificationOptions(String customData) {
        this.customData = customData;
    }

    public static final class Builder {

        private String customData = "";

        @NonNull
        public Builder setCustomData(@NonNull String customData) {
            this.customData = customData;
            return this;
        }

        @NonNull
        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(customData);
        }
    }
}
