/*
 * Creates a new banner platform view each time Flutter asks for one, passing it the decoded
 * creation arguments; arguments that are not a map become null, so the plugin's default banner ad
 * unit id is used.
 */
package com.evlaza.flutter_applovin_max

import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class BannerAdViewFactory() : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any): PlatformView {
        return BannerAdView(args as? Map<*, *>)
    }
}
