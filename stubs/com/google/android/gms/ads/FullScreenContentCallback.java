// Stand-in for the Google Mobile Ads SDK, which is not available here: full-screen ad events
// (never fired, as no full-screen ad ever loads).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
