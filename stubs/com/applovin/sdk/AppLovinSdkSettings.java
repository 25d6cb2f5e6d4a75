/* Stand-in for the AppLovin MAX SDK's settings (an ad service, not rebuilt here). */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verboseLogging;

    /**
     * The flag is only stored here and turns on no logging, unlike the AppLovin SDK, which then
     * logs verbosely.
     */
    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
