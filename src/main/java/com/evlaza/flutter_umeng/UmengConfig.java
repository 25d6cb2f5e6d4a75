/*
 * Carries the four settings onApplicationCreate needs: app key and channel for SDK init, the
 * crash-catching flag and the log switch.
 */
package com.evlaza.flutter_umeng;

public class UmengConfig {
    String appKey;
    String channel;
    boolean catchExceptions;
    boolean logEnabled;

    public UmengConfig(String appKey, String channel, boolean catchExceptions, boolean logEnabled) {
        this.appKey = appKey;
        this.channel = channel;
        this.catchExceptions = catchExceptions;
        this.logEnabled = logEnabled;
    }
}
