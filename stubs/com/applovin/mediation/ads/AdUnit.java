/*
 * Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): the state that each ad
 * keeps. Every callback comes on the main thread; a non-blank ad unit id loads at once, a blank one
 * fails; after destroy no callback comes.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

class AdUnit implements MaxAd {
    static final int ERROR_INVALID_AD_UNIT = -1;
    static final int ERROR_NOT_READY = -2;

    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private boolean ready;
    private boolean destroyed;

    AdUnit(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    boolean isReady() {
        return ready;
    }

    void load() {
        post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                listener.onAdLoadFailed(adUnitId, ERROR_INVALID_AD_UNIT);
            } else {
                ready = true;
                listener.onAdLoaded(this);
            }
        });
    }

    /**
     * Shows a ready ad, which is then used up: displayed, then whileShown, then hidden. An ad that
     * is not ready fails to show.
     */
    void show(Runnable whileShown) {
        boolean shown = ready;
        ready = false;
        Log.i("MaxAd", "show " + adUnitId + (shown ? "" : ": not ready"));
        post(() -> {
            if (!shown) {
                listener.onAdDisplayFailed(this, ERROR_NOT_READY);
                return;
            }
            listener.onAdDisplayed(this);
            whileShown.run();
            listener.onAdHidden(this);
        });
    }

    void destroy() {
        destroyed = true;
        ready = false;
    }

    private void post(Runnable callback) {
        mainHandler.post(() -> {
            if (!destroyed && listener != null) {
                callback.run();
            }
        });
    }
}
