// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): a plain ad request; the
// stand-in serves a blank placeholder ad for every request.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
