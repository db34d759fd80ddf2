// Stand-in for the Google Mobile Ads SDK, which is not available here: an ad request with no options.
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
