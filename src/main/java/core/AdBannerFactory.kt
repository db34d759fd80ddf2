/*
 * Creates either an Ad Manager or an AdMob banner view. Each one gets its size and ad unit id and
 * starts loading a default ad request before it is returned, so the caller receives a view that is
 * already loading.
 */
package core

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.admanager.AdManagerAdView

/** Builds the banner views of the gallery screens and starts loading their ad. */
object AdBannerFactory {

    fun createAdManagerBanner(context: Context, adId: String, adSize: AdSize): AdManagerAdView =
        AdManagerAdView(context).loading(adId, adSize)

    fun createAdMobBanner(context: Context, adId: String, adSize: AdSize): AdView =
        AdView(context).loading(adId, adSize)

    /**
     * The size and the unit id are set before loadAd because the Mobile Ads SDK needs both to be
     * set before a banner request is made.
     */
    private fun <T : BaseAdView> T.loading(adId: String, adSize: AdSize): T = apply {
        setAdSize(adSize)
        setAdUnitId(adId)
        loadAd(AdRequest.Builder().build())
    }
}
