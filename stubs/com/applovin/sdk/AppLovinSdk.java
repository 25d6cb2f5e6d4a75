/*
 * Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): one instance per process
 * that initialises at once, with no network and no mediation.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private String mediationProvider;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    /** Calls the listener on the main thread once initialised. */
    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i("AppLovinSdk", "initialized, mediation provider " + mediationProvider);
            listener.onSdkInitialized();
        });
    }

    /** There is no debugger screen to open here: the request is only logged. */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "showMediationDebugger");
    }

    public interface SdkInitializationListener {
        void onSdkInitialized();
    }
}
