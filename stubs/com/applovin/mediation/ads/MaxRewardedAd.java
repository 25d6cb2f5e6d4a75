/*
 * Stand-in for the AppLovin MAX SDK's rewarded ad (an ad service, not rebuilt here): one per ad
 * unit; a shown ad rewards 0 with an empty label, as no reward is configured here.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final AdUnit adUnit;
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId) {
        adUnit = new AdUnit(adUnitId);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        adUnit.setListener(listener);
    }

    public void loadAd() {
        adUnit.load();
    }

    public boolean isReady() {
        return adUnit.isReady();
    }

    public void showAd() {
        adUnit.show(() -> {
            listener.onRewardedVideoStarted(adUnit);
            listener.onRewardedVideoCompleted(adUnit);
            listener.onUserRewarded(adUnit, new MaxReward() {
                @Override
                public int getAmount() {
                    return 0;
                }

                @Override
                public String getLabel() {
                    return "";
                }
            });
        });
    }

    /** Destroys this ad; getInstance then makes a new one for its ad unit. */
    public void destroy() {
        synchronized (MaxRewardedAd.class) {
            instances.remove(adUnit.getAdUnitId(), this);
        }
        adUnit.destroy();
    }
}
