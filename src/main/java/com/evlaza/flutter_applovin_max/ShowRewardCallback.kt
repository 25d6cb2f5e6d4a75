package com.evlaza.flutter_applovin_max

import io.flutter.plugin.common.MethodChannel

/**
 * Answers the pending Flutter call with the rewarded ad's boolean show outcome; a Flutter Result
 * should be answered only once.
 */
class ShowRewardCallback(private val result: MethodChannel.Result) : ResultCallback<Boolean>() {
    override fun onResult(value: Boolean) {
        sendResult(value)
    }

    fun sendResult(value: Boolean) {
        this.result.success(value)
    }
}
