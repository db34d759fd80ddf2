/*
 * Keeps one app-open ad ready and shows it each time the whole app comes to the foreground. The
 * constructor registers the object twice: with the application for activity callbacks, which track
 * the activity in front, and with ProcessLifecycleOwner, whose ON_START event calls onStart and so
 * showAd. showAd either shows the cached ad over the current activity or, when none is ready or
 * one is already on screen, starts loadAd instead. Dismissal or a failed show clears the cached ad
 * and starts the next load. The ad unit id and the showing flag are static, so every instance
 * shares them.
 */
package dalverix.diwali.photo.editor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import dalverix.diwali.photo.editor.TestAdData.AppController;

public class AppOpenManager implements LifecycleObserver,
        Application.ActivityLifecycleCallbacks {

    /**
     * Static, and overwritten by each constructor from the aopenad string resource before any load
     * can read it.
     */
    private static String adUnitId = "";
    /**
     * Set only by the load callback and cleared after dismissal or a failed show; isAdAvailable
     * treats any non-null value as a ready ad.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final AppController appController;
    /**
     * The last activity started or resumed, and null after any activity is destroyed; showAd
     * passes it to the ad as the host.
     */
    private Activity currentActivity;
    /**
     * Set true once the ad is on screen and back to false on dismissal; while true, showAd will
     * not show another ad.
     */
    private static boolean isShowingAd = false;
    
    /**
     * The constructor starts no load, so the first ad request comes from the first foreground
     * onStart: showAd finds no ad and calls loadAd.
     */
    public AppOpenManager(final AppController appController) {
        this.appController = appController;
        adUnitId = appController.getResources().getString(R.string.aopenad);
        appController.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Request an ad. */
    public void loadAd() {
        
        // A ready ad is kept rather than replaced by a new request.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // The stored ad waits for the next showAd; on a failed load the field
                        // stays null, so the next showAd starts another request.
                        AppOpenManager.this.appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = createAdRequest();
        // Loads with the application object as context, portrait orientation and the static ad
        // unit id; the result arrives later through loadCallback.
        AppOpenAd.load(
                appController, adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    
    public void showAd() {
        
        // On a first foreground start with no ad loaded, this branch logs, requests an ad and
        // returns, so nothing shows until a later start.
        if (isShowingAd || !isAdAvailable()) {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
            return;
        }

        
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The ad must be cleared before loadAd, since loadAd returns at once while
                        // an ad is still held and no new one would be fetched.
                        AppOpenManager.this.appOpenAd = null;
                        isShowingAd = false;
                        loadAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed ad is dropped too, and a fresh one fetched for the next time.
                        AppOpenManager.this.appOpenAd = null;
                        loadAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // From here until dismissal, a further showAd call takes the early branch.
                        isShowingAd = true;
                    }
                };

        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(currentActivity);

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Kept up to date on start and resume so the ad is shown over the activity in front.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any activity's destruction clears the reference, even when that activity is not the one
        // stored.
        currentActivity = null;
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the app as a whole comes to the foreground, not
     * for each activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAd();
        Log.d("AppOpenManager", "onStart");
    }
}
