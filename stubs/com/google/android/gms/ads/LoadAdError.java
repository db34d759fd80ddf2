// Stand-in for the Google Mobile Ads SDK, which is not available here: the error every load ends with.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    /** The stand-in never has an ad to give. */
    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** Reports the failure later on the main looper, as the real service answers asynchronously. */
    public static void postNoAd(Receiver receiver) {
        new Handler(Looper.getMainLooper()).post(() ->
                receiver.onAdFailedToLoad(new LoadAdError(NO_FILL, "No ad available (stand-in)", "stand-in")));
    }

    /** Whoever is told about the failed load. */
    public interface Receiver {
        void onAdFailedToLoad(LoadAdError error);
    }
}
