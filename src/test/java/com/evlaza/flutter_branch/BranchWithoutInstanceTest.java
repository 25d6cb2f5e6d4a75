/*
 * Checks that without Branch being initialized the launch session logs an error, and a track call
 * still answers success but logs no event.
 */
package com.evlaza.flutter_branch;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evlaza.example.FlutterHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Runs in a JVM of its own (surefire's reuseForks=false), where BranchPlugin.init never ran. */
@RunWith(RobolectricTestRunner.class)
public class BranchWithoutInstanceTest {
    @Test
    public void sessionReportsAnErrorAndEventsAreNotLogged() {
        FlutterHost host = new FlutterHost(new Intent(), line -> { });
        assertEquals("success true", host.call("flutter_branch", "trackShare", null));
        // The session error must be the only Branch log line.
        assertEquals(List.of("session started with error: Branch instance not initialised: call y0 first"),
                BranchPluginTest.branchLog());
    }
}
