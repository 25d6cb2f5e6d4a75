/* Stand-in for the Flutter engine's PlatformView (the engine is a host, not served here). */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
