/*
 * Wraps one MAX rewarded ad unit so Flutter can show it, learn whether the user earned a reward
 * and follow its lifecycle events. The ad comes from MaxRewardedAd.getInstance with the plugin's
 * activity, and init registers this object as its listener and starts loading. Reloads follow a
 * load failure (with backoff), a display failure and a hide. showAd stores the callback and
 * placement read by the listener methods, and each event reaches Flutter as a JSON string over the
 * plugin channel.
 */
package com.evlaza.flutter_applovin_max

import android.os.Handler
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import org.json.JSONObject

/// Rewarded Video. Ads are automatically loaded.
class RewardedAdManager
internal constructor(adUnitId: String) : MaxRewardedAdListener {
    private var rewardedAd: MaxRewardedAd
    private var callback: ResultCallback<Boolean>? = null
    // Consecutive load failures, as a Double for pow; onAdLoaded resets it to 0.
    private var retryAttempt: Double
    // Last placement given to showAd; every show-related event includes it, and nothing resets it.
    private var placement: String? = null

    init {
        retryAttempt = 0.0
        rewardedAd = MaxRewardedAd.getInstance(
            adUnitId,
            FlutterApplovinMaxPlugin.instance.activity
        )
        rewardedAd.setListener(this)

        // Load the first ad
        rewardedAd.loadAd()
    }

    fun destroy() {
        callback = null
        rewardedAd.destroy()
    }

    val isReady: Boolean
        get() = rewardedAd.isReady

    // The callback gets true from onUserRewarded. It gets false when no ad is ready, from
    // onAdDisplayFailed, or from onAdHidden when the ad is closed without a reward.
    fun showAd(callback: ResultCallback<Boolean>?, placement: String?) {
        // Reads the SDK readiness directly, which is the same value the isReady property returns.
        if (rewardedAd.isReady) {
            this.placement = placement
            this.callback = callback
            rewardedAd.showAd()
        } else {
            callback?.onResult(false)
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        // Reset retry attempt
        retryAttempt = 0.0
        // Only the ad unit id is passed, so placement and the other parameters keep AdEvents'
        // defaults and no ad type string is sent.
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdLoaded", AdEvents.buildEventJson(ad.adUnitId).toString())
    }

    override fun onAdLoadFailed(adUnitId: String, errorCode: Int) {
        retryAttempt++

        // Retry with exponential backoff, capped at 2^6 seconds
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryAttempt)).toLong())
        Handler().postDelayed({ rewardedAd.loadAd() }, delayMillis)
        // errorCode is named so the parameters between it and the ad unit id keep their defaults.
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdLoadFailed", AdEvents.buildEventJson(adUnitId, errorCode = errorCode).toString())
    }

    override fun onAdDisplayFailed(ad: MaxAd, errorCode: Int) {
        if (callback != null) {
            callback!!.onResult(false)
        }
        // Reloads at once, without the backoff delay used after load failures.
        rewardedAd.loadAd()
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdDisplayFailed", AdEvents.buildEventJson(ad.adUnitId, placement, errorCode = errorCode).toString())
    }

    override fun onAdDisplayed(ad: MaxAd) {
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdDisplayed", AdEvents.buildEventJson(ad.adUnitId, placement).toString())
    }

    // Unlike the interstitial, hiding answers false, and only when no reward has answered yet.
    override fun onAdHidden(ad: MaxAd) {
        if (callback != null) {
            callback!!.onResult(false)
            callback = null
        }
        // Rewarded ad is hidden. Pre-load the next ad
        rewardedAd.loadAd()
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdHidden", AdEvents.buildEventJson(ad.adUnitId, placement).toString())
    }

    override fun onAdClicked(ad: MaxAd) {
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdClicked", AdEvents.buildEventJson(ad.adUnitId, placement).toString())
    }

    // When this arrives before onAdHidden, clearing the callback here makes that later hide skip
    // its false answer, so the show reports true only once.
    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        if (callback != null) {
            callback!!.onResult(true)
            callback = null
        }
        val eventJson: JSONObject = AdEvents.buildEventJson(ad.adUnitId, placement)
        // Amount and label are added to the usual event fields, so Flutter gets the reward in the
        // same JSON object.
        eventJson.put("rewardAmount", reward.amount)
        eventJson.put("rewardLabel", reward.label)
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onUserRewarded", eventJson.toString())
    }

    // Forwards playback start with the stored placement; it does not touch the callback.
    override fun onRewardedVideoStarted(ad: MaxAd) {
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onRewardedVideoStarted", AdEvents.buildEventJson(ad.adUnitId, placement).toString())
    }

    // Forwards playback completion with the stored placement; the result still comes only from
    // onUserRewarded or onAdHidden.
    override fun onRewardedVideoCompleted(ad: MaxAd) {
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onRewardedVideoCompleted", AdEvents.buildEventJson(ad.adUnitId, placement).toString())
    }
}
