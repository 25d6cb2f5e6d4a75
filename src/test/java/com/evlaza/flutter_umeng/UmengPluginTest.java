/*
 * Tests the Umeng plugin with the SDK's static entry points shadowed: each shadowed call appends a
 * line to the static sdk list, and tests compare that list with what the plugin should forward.
 * startInProcess sets the current process's name before the app starts, which decides whether
 * activity lifecycle reaches the SDK. Channel calls go through FlutterHost.send, and their effects
 * are read from sdk after the startup lines are cleared.
 */
package com.evlaza.flutter_umeng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.evlaza.example.FlutterHost;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UmengPluginTest.ShadowMobclickAgent.class, UmengPluginTest.ShadowUMConfigure.class})
public class UmengPluginTest {
    private static final String CHANNEL = "flutter_umeng";
    /** What reached the Umeng SDK, one line a call. */
    static final List<String> sdk = new ArrayList<>();
    private FlutterHost host;

    @Before
    public void clear() {
        sdk.clear();
    }

    // Registers the current pid under processName, so the plugin sees the app running in that
    // process. The main package name counts as the main process, while a suffixed name such as
    // ":push" does not.
    private void startInProcess(String processName) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = processName;
        process.pid = Process.myPid();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        // Umeng's init lines land in sdk during this start.
        FlutterHost.startApp(RuntimeEnvironment.getApplication());
        host = new FlutterHost(new Intent(), line -> { });
    }

    /** Sends calls that each answer success with no value, and returns what reached the SDK. */
    private List<String> send(Object... methodsAndArguments) {
        startInProcess("com.evlaza.flutter_umeng");
        // Drops the startup lines so only the calls' own effects are returned.
        sdk.clear();
        for (int i = 0; i < methodsAndArguments.length; i += 2) {
            assertEquals("success null", host.send(CHANNEL, (String) methodsAndArguments[i], methodsAndArguments[i + 1])[0]);
        }
        return sdk;
    }

    @Test
    public void appStartInitializesAndTheMainProcessForwardsResumeAndPause() {
        startInProcess("com.evlaza.flutter_umeng");
        host.stop();
        // The first four lines follow from the config passed at app start. onResume comes from the
        // host's resume of the activity and onPause from its pause in stop.
        assertEquals(List.of("setLogEnabled true", "init example-app-key example", "setPageCollectionMode MANUAL",
                "setCatchUncaughtExceptions false", "onResume", "onPause"), sdk);
    }

    @Test
    public void anotherProcessForwardsNoActivity() {
        startInProcess("com.evlaza.flutter_umeng:push");
        host.stop();
        // The same init runs here, but outside the main process no lifecycle call is forwarded.
        assertEquals(List.of("setLogEnabled true", "init example-app-key example", "setPageCollectionMode MANUAL",
                "setCatchUncaughtExceptions false"), sdk);
    }

    @Test
    public void eventsAndProfileReachTheSdk() {
        // An event with a map goes to onEventObject and one with only a name goes to onEvent;
        // sign-off takes no arguments, so its argument is null.
        assertEquals(List.of("onEventObject level_up {to=7}", "onEvent app_open", "onProfileSignIn player-42", "onProfileSignOff"),
                send("onEvent", List.of("level_up", Map.of("to", 7)), "onEvent", List.of("app_open"),
                        "onProfileSignIn", List.of("player-42"), "onProfileSignOff", null));
    }

    @Test
    public void pagesReachTheSdk() {
        assertEquals(List.of("setPageCollectionMode AUTO", "setPageCollectionMode MANUAL", "onPageStart shop", "onPageEnd shop"),
                send("setPageCollectionModeAuto", null, "setPageCollectionModeManual", null,
                        "onPageStart", List.of("shop"), "onPageEnd", List.of("shop")));
    }

    @Test
    public void errorsAndSwitchesReachTheSdk() {
        assertEquals(List.of("reportError shop closed", "setLogEnabled false", "setCatchUncaughtExceptions true"),
                send("reportError", List.of("shop closed"), "setLogEnabled", List.of(false),
                        "setCatchUncaughtExceptions", List.of(true)));
    }

    @Test
    public void gameLevelsReachTheSdk() {
        // Level strings are parsed into integers under the key level, so "12" becomes {level=12}.
        assertEquals(List.of("onEventObject startLevel {level=7}", "onEventObject finishLevel {level=7}",
                        "onEventObject failLevel {level=8}", "onEventObject setPlayerLevel {level=12}"),
                send("startLevel", List.of("7"), "finishLevel", List.of("7"), "failLevel", List.of("8"),
                        "setPlayerLevel", List.of("12")));
    }

    @Test
    public void gameEconomyReachesTheSdkInTheCommentedOrder() {
        // The expected strings fix the order of keys in each map, so changing how the plugin
        // builds the maps breaks this test. payItem and bonusItem send pay and bonus events with
        // item fields added.
        assertEquals(List.of("onEventObject buy {item=sword, amount=1, price=250.0}",
                        "onEventObject pay {cash=4.99, coin=500.0, source=1}",
                        "onEventObject pay {cash=4.99, item=shield, amount=2, price=2.5, source=3}",
                        "onEventObject exchange {cash=4.99, currencyType=EUR, coin=500.0, channel=2, orderId=order-1}",
                        "onEventObject use {item=potion, amount=2, price=10.0}",
                        "onEventObject bonus {coin=50.0, source=3}",
                        "onEventObject bonus {item=potion, amount=1, price=10.0, source=4}"),
                send("buy", List.of("sword", 1, 250.0), "pay", List.of(4.99, 500.0, 1),
                        "payItem", List.of(4.99, "shield", 2, 2.5, 3), "exchange", List.of(4.99, "EUR", 500.0, 2, "order-1"),
                        "use", List.of("potion", 2, 10.0), "bonus", List.of(50.0, 3), "bonusItem", List.of("potion", 1, 10.0, 4)));
    }

    @Test
    public void malformedCallsAnswerErrorsAndUnknownOnesNotImplemented() {
        startInProcess("com.evlaza.flutter_umeng");
        sdk.clear();
        // The level is parsed as an integer, so "12a" fails with the NumberFormatException
        // message.
        assertEquals("error error For input string: \"12a\"", host.send(CHANNEL, "setPlayerLevel", List.of("12a"))[0]);
        // A numeric level where a string is expected also errors; only the first word is compared,
        // since the message depends on the failure.
        assertEquals("error", host.send(CHANNEL, "startLevel", List.of(7))[0].split(" ")[0]);
        // buy needs three arguments, so two make it error; none of these failing calls reach the
        // SDK.
        assertEquals("error", host.send(CHANNEL, "buy", List.of("sword", 1))[0].split(" ")[0]);
        assertEquals(List.of(), sdk);
        // onKillProcess is not handled, so it answers notImplemented.
        assertEquals("notImplemented", host.call(CHANNEL, "onKillProcess", List.of()));
    }

    @Test
    public void remoteConfigAnswersTheFileDefaultsOnceAutoUpdateIsSet() {
        startInProcess("com.evlaza.flutter_umeng");
        // After auto update is set, a known key yields its default value and an unknown key yields
        // null.
        assertEquals("success true", host.call(CHANNEL, "setRemoteConfigAutoUpdate", List.of(true)));
        assertEquals("success Hello from the defaults", host.call(CHANNEL, "getRemoteConfig", List.of("welcome_text")));
        assertEquals("success null", host.call(CHANNEL, "getRemoteConfig", List.of("missing_key")));
    }

    @Test
    public void reportJsonHoldsItsDataAsAnObjectAndLeavesOutNulls() {
        // Null arguments are left out of the JSON, the action stays a number and the data map
        // becomes a nested object.
        assertEquals("{\"platform\":\"android\",\"action\":1,\"data\":{\"level\":\"7\"}}",
                UmengUtils.buildReportJson("android", 1, Map.of("level", "7"), null));
        assertEquals("{\"platform\":\"ios\",\"errorInfo\":\"timeout\"}", UmengUtils.buildReportJson("ios", null, null, "timeout"));
    }

    /** Records MobclickAgent's calls instead of sending them. */
    @Implements(value = MobclickAgent.class, isInAndroidSdk = false)
    public static class ShadowMobclickAgent {
        /**
         * Each method matches a static SDK method's signature so Robolectric swaps it in. None of
         * them calls through to the SDK, and isInAndroidSdk is false because these classes come
         * from the Umeng SDK, not from Android.
         */
        @Implementation
        protected static void onResume(Context context) {
            sdk.add("onResume");
        }

        @Implementation
        protected static void onPause(Context context) {
            sdk.add("onPause");
        }

        @Implementation
        protected static void onEvent(Context context, String eventId) {
            sdk.add("onEvent " + eventId);
        }

        @Implementation
        protected static void onEventObject(Context context, String eventId, Map<String, Object> values) {
            sdk.add("onEventObject " + eventId + " " + values);
        }

        @Implementation
        protected static void onProfileSignIn(String userId) {
            sdk.add("onProfileSignIn " + userId);
        }

        @Implementation
        protected static void onProfileSignOff() {
            sdk.add("onProfileSignOff");
        }

        @Implementation
        protected static void setPageCollectionMode(MobclickAgent.PageMode mode) {
            sdk.add("setPageCollectionMode " + mode);
        }

        @Implementation
        protected static void onPageStart(String page) {
            sdk.add("onPageStart " + page);
        }

        @Implementation
        protected static void onPageEnd(String page) {
            sdk.add("onPageEnd " + page);
        }

        @Implementation
        protected static void reportError(Context context, String error) {
            sdk.add("reportError " + error);
        }

        @Implementation
        protected static void setCatchUncaughtExceptions(boolean enabled) {
            sdk.add("setCatchUncaughtExceptions " + enabled);
        }
    }

    /** Records UMConfigure's init and log switch; the rest of it runs as it is. */
    @Implements(value = UMConfigure.class, isInAndroidSdk = false)
    public static class ShadowUMConfigure {
        /**
         * Only appKey and channel are recorded; the device type and push secret are ignored.
         */
        @Implementation
        protected static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
            sdk.add("init " + appKey + " " + channel);
        }

        @Implementation
        protected static void setLogEnabled(boolean enabled) {
            sdk.add("setLogEnabled " + enabled);
        }
    }
}
