/*
 * Builds the JSON payload that ad listeners send to Dart, carrying ad type, ad unit id, optional
 * channel name and an error code defaulting to zero.
 */
package com.evlaza.flutter_applovin_max

import org.json.JSONObject

object AdEvents {

    fun buildEventJson(adUnitId: String, channel: String? = null, adType: String = "RewardAd", errorCode: Int = 0): JSONObject {
        val message = JSONObject()
        message.put("adType", adType)
        message.put("adUnitId", adUnitId)
        message.put("channel", channel)
        message.put("errorCode", errorCode)
        return message
    }

    fun logMessage(message: String) {
    }
}
