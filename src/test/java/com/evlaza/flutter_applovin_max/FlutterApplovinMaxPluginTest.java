/*
 * Checks the AppLovin MAX plugin through a FlutterHost: ad readiness, show flows and the events
 * they send to Dart, load retry timing, banner views, event gating and the advertising id. Each
 * test gets a fresh host with an empty intent whose Dart output is dropped, so assertions read
 * host.toDart. Time is controlled through the main looper: idle runs what is due, and passTime
 * moves the fake clock to trigger delayed retries. Some tests build ad managers directly and call
 * their callbacks to reach failure and close paths.
 */
package com.evlaza.flutter_applovin_max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evlaza.example.FlutterHost;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.platform.PlatformView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlutterApplovinMaxPluginTest {
    private static final String CHANNEL = "flutter_applovin_max";
    private FlutterHost host;

    @Before
    public void attach() {
        host = new FlutterHost(new Intent(), line -> { });
    }

    /**
     * init replies only after the SDK's initialization runs on the looper, so the reply must be
     * null right after send and set after idle. An empty interstitialId makes that ad's loads
     * fail.
     */
    private void init(String interstitialId) {
        String[] reply = host.send(CHANNEL, "init", Map.of("banner_ad_unit_id", "banner",
                "reward_ad_unit_id", "reward", "interstitial_ad_unit_id", interstitialId));
        assertNull("init replies only once the SDK is initialized", reply[0]);
        FlutterHost.idle();
        assertEquals("success true", reply[0]);
    }

    /**
     * Builds an event line without its closing brace so callers can append "}" or extra fields,
     * and the channel appears only when given. For example, event("onAdLoaded", "RewardAd",
     * "reward", null) + "}" gives flutter_applovin_max onAdLoaded
     * {"adType":"RewardAd","adUnitId":"reward","errorCode":0}.
     */
    private static String event(String method, String adType, String adUnitId, String channelJson) {
        return CHANNEL + " " + method + " {\"adType\":\"" + adType + "\",\"adUnitId\":\"" + adUnitId + "\","
                + (channelJson == null ? "" : "\"channel\":\"" + channelJson + "\",") + "\"errorCode\":0";
    }

    /**
     * Moves the main looper's fake clock forward and runs every task due by then.
     */
    private static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Counts exact matches, since each retry repeats the same event line.
     */
    private long count(String line) {
        return host.toDart.stream().filter(line::equals).count();
    }

    @Test
    public void readyAdsShowAndAnswerWithTheirEvents() {
        init("inter");
        // Init loads only the reward and interstitial ads; a banner loads when its view is
        // created.
        assertEquals(List.of(event("onAdLoaded", "RewardAd", "reward", null) + "}",
                event("onAdLoaded", "InterstitialAd", "inter", null) + "}"), host.toDart);
        assertEquals("success true", host.call(CHANNEL, "isRewardAdReady", null));
        assertEquals("success true", host.call(CHANNEL, "isInterstitialAdReady", null));

        host.toDart.clear();
        assertEquals("success true", host.call(CHANNEL, "showRewardAd", "shop"));
        // Showing answers true once the reward is granted. The used ad is then reloaded, and that
        // onAdLoaded carries no channel.
        assertEquals(List.of(event("onAdDisplayed", "RewardAd", "reward", "shop") + "}",
                event("onRewardedVideoStarted", "RewardAd", "reward", "shop") + "}",
                event("onRewardedVideoCompleted", "RewardAd", "reward", "shop") + "}",
                event("onUserRewarded", "RewardAd", "reward", "shop") + ",\"rewardAmount\":0,\"rewardLabel\":\"\"}",
                event("onAdHidden", "RewardAd", "reward", "shop") + "}",
                event("onAdLoaded", "RewardAd", "reward", null) + "}"), host.toDart);

        host.toDart.clear();
        assertEquals("success true", host.call(CHANNEL, "showInterstitialAd", "level"));
        assertEquals(List.of(event("onAdDisplayed", "InterstitialAd", "inter", "level") + "}",
                event("onAdHidden", "InterstitialAd", "inter", "level") + "}",
                event("onAdLoaded", "InterstitialAd", "inter", null) + "}"), host.toDart);
    }

    @Test
    public void showAnswersFalseWithoutAReadyAdWhenTheAdFailsToShowOrIsClosedUnrewarded() {
        init("");
        // With an empty interstitial id nothing loaded, so show answers false at once.
        assertEquals("success false", host.send(CHANNEL, "showInterstitialAd", "level")[0]);
        String[] shown = host.send(CHANNEL, "showRewardAd", "shop");
        // The first show's reply waits for the looper, while the second finds no ready ad and
        // answers right away.
        assertEquals("an ad that is shown is used up", "success false", host.send(CHANNEL, "showRewardAd", "shop")[0]);
        FlutterHost.idle();
        assertEquals("success true", shown[0]);

        InterstitialAdManager manager = new InterstitialAdManager("inter");
        FlutterHost.idle();
        List<Boolean> answers = new ArrayList<>();
        manager.showAd(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                answers.add(value);
            }
        }, "level");
        // A display failure answers the pending show with false and forwards its error code
        // together with the show's channel.
        manager.onAdDisplayFailed(() -> "inter", -23);
        assertEquals(List.of(false), answers);
        assertTrue(host.toDart.contains(CHANNEL + " onAdDisplayFailed {\"adType\":\"InterstitialAd\","
                + "\"adUnitId\":\"inter\",\"channel\":\"level\",\"errorCode\":-23}"));

        RewardedAdManager rewarded = new RewardedAdManager("bonus");
        FlutterHost.idle();
        List<Boolean> rewards = new ArrayList<>();
        ResultCallback<Boolean> collect = new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                rewards.add(value);
            }
        };
        rewarded.showAd(collect, "shop");
        // Hidden before any reward, the show answers false, and this callback must not be answered
        // a second time later.
        rewarded.onAdHidden(() -> "bonus");
        FlutterHost.idle();
        assertEquals("closed before the reward: false, and no later answer", List.of(false), rewards);
        rewarded.showAd(collect, "shop");
        FlutterHost.idle();
        // The second show, run through the looper, rewards and then hides, and yields exactly one
        // true.
        assertEquals("rewarded, then hidden: one answer", List.of(false, true), rewards);
    }

    @Test
    public void failedLoadsRetryAfterDoublingDelaysUpTo64SecondsAndResetOnLoad() {
        init("");
        String failed = CHANNEL + " onAdLoadFailed {\"adType\":\"InterstitialAd\",\"adUnitId\":\"\",\"errorCode\":-1}";
        assertEquals(1, count(failed));
        long failures = 1;
        // After each failure the retry waits twice as long, from 2 s up to a cap of 64 s. One
        // millisecond before the delay the count is unchanged, and at the delay it rises by one.
        // The repeated 64 shows that the cap holds.
        for (long seconds : new long[] {2, 4, 8, 16, 32, 64, 64}) {
            passTime(seconds * 1000 - 1);
            assertEquals(failures, count(failed));
            passTime(1);
            assertEquals(++failures, count(failed));
        }

        InterstitialAdManager manager = new InterstitialAdManager("inter");
        FlutterHost.idle();
        String loaded = event("onAdLoaded", "InterstitialAd", "inter", null) + "}";
        // The manager has loaded once, so a failure now retries after 2 s and loads, making two
        // loads.
        manager.onAdLoadFailed("inter", -1);
        passTime(2000);
        assertEquals(2, count(loaded));
        // Had the delay kept doubling, this retry would need 4 s; the load in between reset it to
        // 2 s.
        manager.onAdLoadFailed("inter", -1);
        passTime(2000);
        assertEquals("a load resets the delay to 2 s", 3, count(loaded));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerIs320x50DpUsesInitsIdByDefaultAndStopsOnDispose() {
        init("inter");
        host.toDart.clear();
        // With no adUnitId in the params, and also with params that are not a map, the banner uses
        // the banner id given to init.
        PlatformView banner = host.registry.getFactory("/banner_ad").create(host.activity, 1, Map.of("channel", "footer"));
        PlatformView plain = host.registry.getFactory("/banner_ad").create(host.activity, 2, "not a map");
        PlatformView disposed = host.registry.getFactory("/banner_ad").create(host.activity, 3, Map.of("adUnitId", "top"));
        // Disposed before the looper runs, so its load never reports; only the first two banners
        // send onAdLoaded.
        disposed.dispose();
        FlutterHost.idle();
        // xhdpi has density 2, so a 320x50 dp banner is 640x100 px.
        assertEquals(640, banner.getView().getLayoutParams().width);
        assertEquals(100, banner.getView().getLayoutParams().height);
        String loaded = event("onAdLoaded", "BannerAd", "banner", null) + "}";
        assertEquals(List.of(loaded, loaded), host.toDart);
        banner.dispose();
        plain.dispose();
    }

    @Test
    public void eventsWaitForTheChannelAndTheActivity() {
        FlutterApplovinMaxPlugin plugin = new FlutterApplovinMaxPlugin();
        // Events sent before engine attach, and before activity attach, are dropped rather than
        // queued, since only the last one is delivered.
        plugin.invokeChannelMethod("onAdClicked", "{}");
        plugin.onAttachedToEngine(host.binding);
        plugin.invokeChannelMethod("onAdClicked", "{}");
        assertEquals(List.of(), host.toDart);
        plugin.onAttachedToActivity(new ActivityPluginBinding(host.activity));
        plugin.invokeChannelMethod("onAdClicked", "{}");
        assertEquals(List.of(CHANNEL + " onAdClicked {}"), host.toDart);
    }

    @Test
    public void detachingFromTheActivityDestroysTheAds() {
        init("inter");
        ((FlutterApplovinMaxPlugin) host.plugins.get(0)).onDetachedFromActivity();
        host.toDart.clear();
        assertEquals("success false", host.call(CHANNEL, "isRewardAdReady", null));
        assertEquals("success false", host.call(CHANNEL, "showInterstitialAd", "level"));
        passTime(100_000);
        assertEquals(List.of(), host.toDart);
    }

    @Test
    public void advertisingIdIsAnsweredOnTheUiThreadAndStaysTheSame() throws InterruptedException {
        String[] reply = host.send(CHANNEL, "getAdvertisingId", null);
        // Real time passes but the looper does not run, which shows the worker posts its answer to
        // the main thread instead of replying itself.
        Thread.sleep(200);
        assertNull("the worker thread hands the reply to the UI thread", reply[0]);
        FlutterHost.idle();
        // Expects 36 hex digits and dashes, the shape of a UUID; a second call must return the
        // same value.
        assertTrue(reply[0].matches("success [0-9a-f-]{36}"));
        assertEquals(reply[0], host.call(CHANNEL, "getAdvertisingId", null));
    }

    @Test
    public void mediationDebuggerIsAskedForAndUnknownMethodsAreNotImplemented() {
        host.send(CHANNEL, "showMediationDebugger", null);
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("AppLovinSdk").stream()
                .anyMatch(item -> item.msg.equals("showMediationDebugger")));
        // A method the plugin does not handle answers notImplemented.
        assertEquals("notImplemented", host.call(CHANNEL, "loadBanner", null));
    }
}
