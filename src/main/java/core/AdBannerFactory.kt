package core

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdView

/** Builds the banner views of the gallery screens and starts loading their ad. */
object AdBannerFactory {

    fun createAdManagerBanner(context: Context, adId: String, adSize: AdSize): AdManagerAdView {
        val adView = AdManagerAdView(context)
        adView.setAdSize(adSize)
        adView.setAdUnitId(adId)
        adView.loadAd(AdRequest.Builder().build())
        return adView
    }

    fun createAdMobBanner(context: Context, adId: String, adSize: AdSize): AdView {
        val adView = AdView(context)
        adView.setAdSize(adSize)
        adView.setAdUnitId(adId)
        adView.loadAd(AdRequest.Builder().build())
        return adView
    }
}
