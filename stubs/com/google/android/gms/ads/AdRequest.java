// Stand-in for the ads SDK's AdRequest (see README): an empty request that the screens build and
// hand to AdView and InterstitialAd.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
