/*
 * Shows a native MAX banner inside a Flutter platform view and forwards every banner listener
 * event to Dart as a JSON string. The constructor picks the ad unit, sizes the view and starts
 * loading at once. Each event goes through the plugin's shared `instance` and
 * `invokeChannelMethod`, so the plugin must be constructed and attached to an activity before any
 * banner is created. Flutter calls `getView` to embed the banner and `dispose` to tear it down.
 */
package com.evlaza.flutter_applovin_max

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import io.flutter.plugin.platform.PlatformView

class BannerAdView(args: Map<*, *>?) : MaxAdViewAdListener, PlatformView {

    /**
     * Optional name from the creation arguments, echoed in event payloads so Dart can tell banners
     * apart; stays null when none was given.
     */
    private var channelName: String? = null

    private val adView: MaxAdView

    override fun onAdClicked(ad: MaxAd) {
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdClicked", AdEvents.buildEventJson(ad.adUnitId, channelName, "BannerAd").toString())
    }

    override fun onAdCollapsed(ad: MaxAd) {
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdCollapsed", AdEvents.buildEventJson(ad.adUnitId, channelName, "BannerAd").toString())
    }

    override fun onAdDisplayFailed(ad: MaxAd, errorCode: Int) {
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdDisplayFailed", AdEvents.buildEventJson(ad.adUnitId, channelName, "BannerAd", errorCode).toString())
    }

    override fun onAdDisplayed(ad: MaxAd) {
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdDisplayed", AdEvents.buildEventJson(ad.adUnitId, channelName, "BannerAd").toString())
    }

    override fun onAdExpanded(ad: MaxAd) {
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdExpanded", AdEvents.buildEventJson(ad.adUnitId, channelName, "BannerAd").toString())
    }

    override fun onAdHidden(ad: MaxAd) {
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdHidden", AdEvents.buildEventJson(ad.adUnitId, channelName, "BannerAd").toString())
    }

    /**
     * Load events omit the channel name, so their payload has no "channel" key.
     */
    override fun onAdLoadFailed(adUnitId: String, errorCode: Int) {
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdLoadFailed", AdEvents.buildEventJson(adUnitId = adUnitId, adType = "BannerAd", errorCode = errorCode).toString())
    }

    override fun onAdLoaded(ad: MaxAd) {
        FlutterApplovinMaxPlugin.instance.invokeChannelMethod("onAdLoaded", AdEvents.buildEventJson(adUnitId = ad.adUnitId, adType = "BannerAd").toString())
    }

    /**
     * `args["channel"]` and `args["adUnitId"]` are cast with `as String`, so a non-string value
     * throws here; reading `activity` throws if the plugin has not been attached to an activity
     * yet.
     */
    init {
        if (args != null && args["channel"] != null) {
            channelName = args["channel"] as String
        }
        adView = if (args != null && args["adUnitId"] != null) {
            MaxAdView(args["adUnitId"] as String, FlutterApplovinMaxPlugin.instance.activity)
        } else {
            // Falls back to the banner ad unit id stored by the plugin's "init" call.
            MaxAdView(FlutterApplovinMaxPlugin.instance.bannerAdUnitId, FlutterApplovinMaxPlugin.instance.activity)
        }
        // Registers this object so the overridden callbacks above receive the banner's events.
        adView.setListener(this)

        // Fixed 320x50 dp banner, centered in its container
        val width = AppLovinSdkUtils.dpToPx(FlutterApplovinMaxPlugin.instance.activity, 320)
        val height = AppLovinSdkUtils.dpToPx(FlutterApplovinMaxPlugin.instance.activity, 50)

        // `dpToPx` scales by screen density, so on a density-2.0 screen the 320x50 dp banner
        // becomes 640x100 px.
        val layoutParams = FrameLayout.LayoutParams(width, height)

        layoutParams.gravity = Gravity.CENTER
        adView.layoutParams = layoutParams

        // Loading starts as soon as the view is built; the outcome arrives later through
        // `onAdLoaded` or `onAdLoadFailed`.
        adView.loadAd()
        AdEvents.logMessage("create banner")
    }

    override fun dispose() {
        AdEvents.logMessage("dispose banner")
        // Destroying releases the MaxAdView, so the view must not be returned from `getView` again
        // after this.
        adView.destroy()
    }

    override fun getView(): View {
        AdEvents.logMessage("get banner")
        return adView
    }
}
