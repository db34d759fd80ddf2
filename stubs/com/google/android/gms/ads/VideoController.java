// Stand-in for the Google Mobile Ads SDK, which is not available here: the video of a native ad.
package com.google.android.gms.ads;

public abstract class VideoController {

    public abstract boolean hasVideoContent();

    public abstract void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks);

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
