/*
 * Wraps one MAX interstitial ad unit so Flutter can show it and follow its lifecycle. Construction
 * builds the ad against the plugin's current activity, registers this object as its listener and
 * starts the first load. Later loads start from the listener after a load failure (delayed), a
 * display failure or a hide, so Flutter never has to request a load itself. showAd stores the
 * callback and placement that the later listener events read, and every event goes to Flutter as a
 * JSON string over the plugin channel, tagged "InterstitialAd".
 */
package com.evlaza.flutter_applovin_max

import android.os.Handler
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/// Shows interstitial ads. Ads are automatically loaded.
class InterstitialAdManager
/**
 * init reads FlutterApplovinMaxPlugin.instance.activity, so the plugin instance must be usable
 * before this is constructed.
 */
internal constructor(adUnitId: String) : MaxAdListener {
    private var interstitialAd: MaxInterstitialAd
    // Set by showAd; answered true in onAdHidden or false in onAdDisplayFailed, and cleared by
    // destroy.
    private var callback: ResultCallback<Boolean>? = null
    // Count of consecutive load failures, kept as Double so it feeds straight into pow; onAdLoaded
    // resets it to 0.
    private var retryAttempt: Double
    // Last placement given to showAd; display, hide and click events include it, and nothing
    // resets it afterwards.
    private var placement: String? = null

    init {
        retryAttempt = 0.0
        interstitialAd = MaxInterstitialAd(adUnitId, FlutterApplovinMaxPlugin.instance.activity)
        interstitialAd.setListener(this)

        // Load the first ad
        interstitialAd.loadAd()
    }

    // Clears the callback first, so any listener event that arrives after destroy finds nothing to
    // answer.
    fun destroy() {
        callback = null
        interstitialAd.destroy()
    }

    val isReady: Boolean
        get() = interstitialAd.isReady

    // With no loaded ad the callback answers false at once, and neither the callback nor the
    // placement is stored.
    fun showAd(callback: ResultCallback<Boolean>?, placement: String?) {
        if (isReady) {
            this.placement = placement
            this.callback = callback

            // 播放
            interstitialAd.showAd()
        } else {
            callback?.onResult(false)
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        // Reset retry attempt
        retryAttempt = 0.0
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdLoaded", AdEvents.buildEventJson(ad.adUnitId, null, "InterstitialAd").toString())
    }

    override fun onAdLoadFailed(adUnitId: String, errorCode: Int) {
        retryAttempt++

        // Retry with exponential backoff, capped at 2^6 seconds
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryAttempt)).toLong())
        // Handler() binds to the calling thread's Looper, so the retry runs on the thread that
        // delivered this callback.
        Handler().postDelayed({ interstitialAd.loadAd() }, delayMillis)

        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdLoadFailed", AdEvents.buildEventJson(adUnitId, null, "InterstitialAd", errorCode).toString())
    }

    override fun onAdDisplayFailed(ad: MaxAd, errorCode: Int) {
        if (callback != null) {
            callback!!.onResult(false)
        }
        // Reloads at once, without the backoff delay used after load failures.
        interstitialAd.loadAd()
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdDisplayFailed", AdEvents.buildEventJson(ad.adUnitId, placement, "InterstitialAd", errorCode).toString())
    }

    override fun onAdDisplayed(ad: MaxAd) {
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdDisplayed", AdEvents.buildEventJson(ad.adUnitId, placement, "InterstitialAd").toString())
    }

    override fun onAdHidden(ad: MaxAd) {
        if (callback != null) {
            callback!!.onResult(true)
        }
        interstitialAd.loadAd()
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdHidden", AdEvents.buildEventJson(ad.adUnitId, placement, "InterstitialAd").toString())
    }

    override fun onAdClicked(ad: MaxAd) {
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdClicked", AdEvents.buildEventJson(ad.adUnitId, placement, "InterstitialAd").toString())
    }
}
