/* Stand-in for the Flutter engine's PlatformViewFactory (the engine is a host, not served here). */
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

public abstract class PlatformViewFactory {
    /** Creation arguments arrive as Java objects here, so the codec decodes nothing. */
    public PlatformViewFactory(StandardMessageCodec createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
