// Stand-in for the Google Mobile Ads SDK, which is not available here: the media of a native ad.
package com.google.android.gms.ads;

public interface MediaContent {

    VideoController getVideoController();
}
