/*
 * Bridges a Flutter method channel to the AppLovin MAX SDK. "init" stores the banner ad unit id
 * and, once the SDK reports it is initialized, creates the rewarded and interstitial managers
 * before answering true. Later calls query readiness, show ads or fetch the advertising id, and
 * calls other than "init" and "getAdvertisingId" expect an activity and usually a prior "init".
 * Views and managers reach this object through the static `instance`, which is set in the
 * constructor, and they send events back through `invokeChannelMethod`, which posts them to the UI
 * thread.
 */
package com.evlaza.flutter_applovin_max

import android.app.Activity
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** FlutterApplovinMaxPlugin */
class FlutterApplovinMaxPlugin : FlutterPlugin, MethodChannel.MethodCallHandler,
    ActivityAware {

    internal lateinit var channel  : MethodChannel
    internal lateinit var rewardVideo  : RewardedAdManager
    /**
     * The `lateinit` managers exist only after "init" completes, so readiness or show calls made
     * earlier throw.
     */
    internal lateinit var interstitialVideo  : InterstitialAdManager

    lateinit var activity: Activity
    var bannerAdUnitId: String? = null

    /**
     * Holds the most recently constructed plugin; every banner view and event task reads the
     * channel and activity through it.
     */
    companion object {
        @JvmStatic
        lateinit var instance: FlutterApplovinMaxPlugin
    }

    init {
        instance = this
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        flutterPluginBinding.platformViewRegistry
                .registerViewFactory("/banner_ad", BannerAdViewFactory())
        // The channel name must match the one used on the Dart side.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_applovin_max")
        channel.setMethodCallHandler(this)
        AdEvents.logMessage("onAttachedToEngine")
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        AdEvents.logMessage("onMethodCall - ${call.method}")
        when (call.method) {
            "init" -> {
                AppLovinSdk.getInstance(activity).settings.setVerboseLogging(false)
                // Stored before SDK initialization so banners created later can fall back to it.
                bannerAdUnitId = call.argument("banner_ad_unit_id")
                // The listener runs only after the SDK finishes initializing, so the Dart "init"
                // call stays pending until then.
                initializeSdk {
                    // A repeated init destroys the earlier ads before making new ones.
                    destroyAds()
                    // `!!` throws if the argument is missing, and `result` is then never answered.
                    rewardVideo = RewardedAdManager(call.argument("reward_ad_unit_id")!!)
                    interstitialVideo = InterstitialAdManager(call.argument("interstitial_ad_unit_id")!!)
                    result.success(true)
                }
            }
            "isRewardAdReady" -> {
                result.success(rewardVideo.isReady)
            }
            "isInterstitialAdReady" -> {
                result.success(interstitialVideo.isReady)
            }
            "showRewardAd" -> {
                // The optional tag is the raw call argument; anything that is not a String becomes
                // null.
                showRewardAd(result, call.arguments as? String)
            }
            "showInterstitialAd" -> {
                showInterstitialAd(result, call.arguments as? String)
            }
            "showMediationDebugger" -> {
                AppLovinSdk.getInstance(activity).showMediationDebugger()
                result.success(null)
            }
            "getAdvertisingId" -> {
                requestAdvertisingId(result)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * `getAdvertisingIdInfo` blocks, so it runs on a new thread, and the reply is posted back to
     * the UI thread; if the lookup throws, the thread ends and `result` gets no reply.
     */
    private fun requestAdvertisingId(result: MethodChannel.Result) {
        Thread {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(activity.application)
            activity.runOnUiThread({ result.success(info.id)})
        }.start()
    }

    private fun initializeSdk(listener: AppLovinSdk.SdkInitializationListener) {
        val sdk = AppLovinSdk.getInstance(activity)
        // The mediation provider is set before `initializeSdk` is called.
        sdk.setMediationProvider("max")
        sdk.initializeSdk(listener)
    }

    private fun showInterstitialAd(result: MethodChannel.Result, tag: String?) {
        interstitialVideo.showAd(ShowInterstitialCallback(result), tag)
    }

    private fun showRewardAd(result: MethodChannel.Result, tag: String?) {
        rewardVideo.showAd(ShowRewardCallback(result), tag)
    }


    /**
     * Events are silently dropped until both the channel and an activity exist; otherwise the call
     * is posted to the UI thread, where channel invocations must run.
     */
    fun invokeChannelMethod(method: String, arguments: Any?) {
        if (!::channel.isInitialized) {
            return
        }
        if (!::activity.isInitialized) {
            return
        }
        activity.runOnUiThread(InvokeChannelMethodTask(method, arguments))
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }
    /**
     * Ads are kept across configuration changes; only a full activity detach destroys them.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
    override fun onDetachedFromActivity() {
        destroyAds()
    }
    /**
     * The `isInitialized` checks let this run before the first "init" and on repeated "init"
     * calls.
     */
    private fun destroyAds() {
        if (::rewardVideo.isInitialized) {
            rewardVideo.destroy()
        }
        if (::interstitialVideo.isInitialized) {
            interstitialVideo.destroy()
        }
    }
}
