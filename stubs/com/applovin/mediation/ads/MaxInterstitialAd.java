/* Stand-in for the AppLovin MAX SDK's interstitial ad (an ad service, not rebuilt here). */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final AdUnit adUnit;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        adUnit = new AdUnit(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        adUnit.setListener(listener);
    }

    public void loadAd() {
        adUnit.load();
    }

    public boolean isReady() {
        return adUnit.isReady();
    }

    public void showAd() {
        adUnit.show(() -> { });
    }

    public void destroy() {
        adUnit.destroy();
    }
}
