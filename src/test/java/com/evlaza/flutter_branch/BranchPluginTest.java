/*
 * Tests the Branch plugin's sessions and tracked events by reading what it logs under the "Branch"
 * tag. Each test starts the app, so Branch is initialized. It then builds a host whose launch
 * intent opens a session and clears the log, so assertions see only what the test itself caused.
 */
package com.evlaza.flutter_branch;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.evlaza.example.FlutterHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BranchPluginTest {
    private static final String CHANNEL = "flutter_branch";
    private FlutterHost host;

    @Before
    public void start() {
        FlutterHost.startApp(RuntimeEnvironment.getApplication());
        host = new FlutterHost(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.app/open?campaign=launch")), line -> { });
        ShadowLog.clear();
    }

    /**
     * Returns messages in the order they were logged; tests compare whole lists, so any extra
     * Branch line fails them.
     */
    static List<String> branchLog() {
        return ShadowLog.getLogsForTag("Branch").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void sessionsReportTheirLinkData() {
        // A second host is built after the log was cleared, so its launch session is logged; the
        // intent that follows restarts the session instead of starting a new one.
        host = new FlutterHost(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.app/open?campaign=launch")), line -> { });
        BranchPlugin.Companion.startSessionFromIntent(host.activity, new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?ref=friend")));
        FlutterHost.idle();
        // Referring params hold the link, with slashes escaped as JSON writes them, plus each of
        // its query parameters.
        assertEquals(List.of("session started, referring params: {\"referring_link\":\"https:\\/\\/example.app\\/open?campaign=launch\",\"campaign\":\"launch\"}",
                "session restarted, referring params: {\"referring_link\":\"app:\\/\\/open?ref=friend\",\"ref\":\"friend\"}"), branchLog());
    }

    @Test
    public void tracksLogTheirStandardEventsForTheIdentity() {
        assertEquals("success true", host.call(CHANNEL, "setIdentity", "player-42"));
        assertEquals("success true", host.call(CHANNEL, "trackRegistration", null));
        assertEquals("success true", host.call(CHANNEL, "trackCompleteTutorial", null));
        assertEquals("success true", host.call(CHANNEL, "trackShare", null));
        assertEquals("success true", host.call(CHANNEL, "logout", null));
        assertEquals("success true", host.call(CHANNEL, "trackAchieveLevel", "7"));
        // The identity set first is attached to each event until logout clears it. So the level
        // event after logout has identity null and carries its argument as level in its data.
        assertEquals(List.of("identity set: player-42",
                "event COMPLETE_REGISTRATION items=[User Registration Event] data={} identity=player-42",
                "event COMPLETE_TUTORIAL items=[User Complete Tutorial Event] data={} identity=player-42",
                "event SHARE items=[User Share Event] data={} identity=player-42",
                "logout: player-42",
                "event ACHIEVE_LEVEL items=[User Achieve Level Event] data={level=7} identity=null"), branchLog());
        // trackLogin is not handled and answers notImplemented.
        assertEquals("notImplemented", host.call(CHANNEL, "trackLogin", null));
    }

    @Test
    public void purchaseCarriesItsProductAndFailsOnAnUnknownCurrency() {
        Map<String, String> item = Map.of("production_name", "Gem pack", "sku", "gems_100", "price", "4.99", "currency_type", "EUR");
        assertEquals("success true", host.call(CHANNEL, "trackPurchase", item));
        Map<String, String> unknown = Map.of("production_name", "Gem pack", "sku", "gems_100", "price", "4.99", "currency_type", "XYZ");
        // An unknown currency code fails inside the call. The error's code is "error" and its
        // message the exception class name, and nothing is logged for that purchase.
        assertEquals("error error java.lang.IllegalArgumentException", host.call(CHANNEL, "trackPurchase", unknown));
        assertEquals(List.of("event PURCHASE items=[User Purchase Event {product_name=Gem pack, sku=gems_100, price=4.99, "
                + "currency=EUR}] data={} identity=null"), branchLog());
    }
}
