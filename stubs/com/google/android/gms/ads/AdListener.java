// Stand-in for the Google Mobile Ads SDK, which is not available here: banner/native load events.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
