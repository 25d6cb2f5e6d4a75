/*
 * Bridges a Flutter method channel named "flutter_branch" to the Branch SDK on Android. Attaching
 * to the engine creates the channel and routes each incoming call through onMethodCall. The
 * activity binding supplies the Activity that the event-tracking branches pass to logEvent, so
 * those calls need onAttachedToActivity to have run first, or reading the lateinit property
 * throws. Most channel methods build a BranchEvent with one BranchUniversalObject content item,
 * log it and reply true, and unknown names reply notImplemented. The companion object holds
 * separate static entry points that take an Application, or an Activity with its launch Intent,
 * outside the channel.
 */
package com.evlaza.flutter_branch

import android.app.Activity
import android.app.Application
import android.content.Intent
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.CurrencyType
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

class BranchPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    /**
     * Kept from the latest attach or reattach; both detach callbacks leave it unchanged.
     */
    private lateinit var activity: Activity


    override fun onAttachedToEngine(
        flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    ) {
        // The name must match the one the Dart side opens, or calls never reach this handler.
        channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            "flutter_branch"
        )
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(
        binding: FlutterPlugin.FlutterPluginBinding
    ) {
        // Only unhooks the handler; the channel property stays assigned.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Arguments are cast directly, so each method expects one argument type from Dart: a
        // String for setIdentity and trackAchieveLevel, a string map for trackPurchase, and
        // nothing read for the rest; a wrong or null argument makes the cast throw.
        when (call.method) {
            "setIdentity" -> {
                Branch.S0().I2(call.arguments as String)
                result.success(true)
            }
            "trackRegistration" -> {
                val event: BranchEvent =
                    BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION)
                        .addContentItems(BranchUniversalObject().j0("User Registration Event"))
                event.logEvent(activity)
                result.success(true)
            }
            "trackCompleteTutorial" -> {
                val event: BranchEvent =
                    BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_TUTORIAL)
                        .addContentItems(BranchUniversalObject().j0("User Complete Tutorial Event"))
                event.logEvent(activity)
                result.success(true)
            }
            "trackAchieveLevel" -> {
                val event: BranchEvent = BranchEvent(BRANCH_STANDARD_EVENT.ACHIEVE_LEVEL)
                    .addContentItems(BranchUniversalObject().j0("User Achieve Level Event"))
                    .addCustomDataProperty("level", call.arguments as String)
                event.logEvent(activity)
                result.success(true)
            }
            "trackShare" -> {
                val event: BranchEvent =
                    BranchEvent(BRANCH_STANDARD_EVENT.SHARE)
                        .addContentItems(BranchUniversalObject().j0("User Share Event"))
                event.logEvent(activity)
                result.success(true)
            }
            "logout" -> {
                Branch.S0().e2()
                result.success(true)
            }
            "trackPurchase" -> {
                // Unchecked cast: every value is taken as a String, and the keys read below are
                // production_name, sku, price and currency_type.
                val itemMap = call.arguments as Map<String, String>
                val event: BranchEvent =
                    BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                        .addContentItems(
                            BranchUniversalObject().j0("User Purchase Event")
                                .setContentMetadata(
                                    ContentMetadata()
                                        .p(itemMap.get("production_name"))
                                        .u(itemMap.get("sku"))
                                        .setPrice(
                                            itemMap.get("price")?.toDouble(),
                                            CurrencyType
                                                .valueOf(
                                                    itemMap.get("currency_type")!!
                                                )
                                        )
                                )
                        )
                event.logEvent(activity)
                result.success(true)
            }
            else -> {
                // Unrecognized method names reply notImplemented, which surfaces on the Dart side
                // as MissingPluginException.
                result.notImplemented()
            }
        }
    }

    /**
     * Supplies the Activity that logEvent receives in every tracking branch.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * Leaves the old activity in place until onReattachedToActivityForConfigChanges replaces it.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(
        binding: ActivityPluginBinding
    ) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
    }


    /**
     * Static hooks for the host app to call directly, outside the channel; init takes the
     * Application and the session methods take the launching Activity and its Intent.
     */
    companion object {
        fun init(application: Application) {
            Branch.y0(application)
        }
        fun startSession(activity: Activity, intent: Intent?) {
            // The listener only passes the referring parameters or the error text to
            // BranchLogger.log; startSessionFromIntent builds an identical one.
            val listener: Branch.BranchReferralInitListener =
                object : Branch.BranchReferralInitListener {
                    override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
                        if (error == null) {
                            // If referringParams is null, the safe call yields null and the
                            // concatenation appends the text "null".
                            BranchLogger.log("InitFinished referringParams : " + referringParams?.toString())
                        } else {
                            BranchLogger.log("InitFinished error : " + error.b())
                        }
                    }
                }
            // The chain is passed the listener and then intent?.data, which is null when either
            // the intent or its data is null; the two session methods differ only in the last
            // call, d() here and b() in startSessionFromIntent.
            Branch.A2(activity)
                .e(listener)
                .g(intent?.data)
                .d()
        }

        fun startSessionFromIntent(activity: Activity, intent: Intent?) {
            val listener: Branch.BranchReferralInitListener =
                object : Branch.BranchReferralInitListener {
                    override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
                        if (error == null) {
                            BranchLogger.log("InitFinished referringParams : " + referringParams?.toString())
                        } else {
                            BranchLogger.log("InitFinished error : " + error.b())
                        }
                    }
                }
            Branch.A2(activity) // Pass in the intent so that Branch can read the link data.
                .e(listener)
                .g(intent?.data)
                .b()
        }
    }
}
