/*
 * Runs a scripted session of the three plugins as one Robolectric test. It starts the app and a
 * FlutterHost with a launch intent, then reads the call file line by line. Each line is dispatched
 * on its first word to a platform view, a new intent, a wait, a report build or, by default, a
 * channel call. The result of every step, the plugins' calls back into Dart and Android's log all
 * go to standard output, interleaved in the order they happen. Views made along the way are kept
 * so they can be disposed before the host detaches the plugins.
 */
package com.evlaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.net.Uri;

import com.evlaza.flutter_umeng.UmengUtils;

import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The example: an app with the three plugins, driven by a call file (-Dcalls=FILE, one call a line)
 * that plays the Dart side. Lines:
 * <pre>
 *   CHANNEL METHOD [JSON arguments]   a method call; prints its reply
 *   view VIEW_TYPE [JSON params]      creates that platform view; prints its class and size
 *   intent URI                        a new intent, as the activity's onNewIntent hands it to Branch
 *   wait SECONDS                      lets that much time pass on the main looper
 *   report [platform, action, data, error]   prints UmengUtils.buildReportJson of them
 * </pre>
 * Every method that a plugin invokes on the Dart side is printed as "dart: ...", and Android's log
 * goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    @Test
    public void run() throws Exception {
        // Set before anything else runs, so logs written while the app starts appear too.
        ShadowLog.stream = System.out;
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")));
        // Must come before the host is built: the host's constructor opens a Branch session, which
        // needs Branch set up by the app's start.
        FlutterHost.startApp(RuntimeEnvironment.getApplication());
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.app/open?campaign=launch"));
        FlutterHost host = new FlutterHost(launch, line -> System.out.println("  dart: " + line));
        List<PlatformView> views = new ArrayList<>();
        for (String line : lines) {
            // Splits into at most three fields, so the third keeps its spaces: ch m {"a": 1} gives
            // ch, m and {"a": 1}.
            String[] words = line.trim().split("\\s+", 3);
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String rest = words.length > 2 ? words[2] : null;
            switch (words[0]) {
                case "view":
                    PlatformView view = host.registry.getFactory(words[1])
                            .create(host.activity, views.size(), rest == null ? null : FlutterHost.fromJson(rest));
                    views.add(view);
                    System.out.println("  view: " + view.getView().getClass().getSimpleName() + " "
                            + view.getView().getLayoutParams().width + "x" + view.getView().getLayoutParams().height + " px");
                    // Runs what creating the view posted, such as its load callbacks, before the
                    // next line is read.
                    FlutterHost.idle();
                    break;
                case "intent":
                    com.evlaza.flutter_branch.BranchPlugin.Companion.startSessionFromIntent(
                            host.activity, new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])));
                    FlutterHost.idle();
                    break;
                case "wait":
                    // Advances the looper's fake clock, so delayed tasks such as load retries run
                    // without real waiting.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
                    break;
                case "report":
                    // The JSON array follows the keyword, as in report ["android", 1, {"level":
                    // "7"}, null]; fromJson yields Integer for small whole numbers, which the cast
                    // on the action needs.
                    List<?> report = (List<?>) FlutterHost.fromJson(line.substring("report".length()));
                    System.out.println("  json: " + UmengUtils.buildReportJson((String) report.get(0),
                            (Integer) report.get(1), (Map<String, String>) report.get(2), (String) report.get(3)));
                    break;
                default:
                    // Any other first word is a channel name and the second a method; call waits
                    // up to its bound and prints "no reply" if nothing came.
                    System.out.println("  reply: " + host.call(words[0], words[1], rest == null ? null : FlutterHost.fromJson(rest)));
            }
        }
        // Views are disposed while the plugins are still attached; only then does the host detach
        // them and end the activity.
        for (PlatformView view : views) {
            view.dispose();
        }
        host.stop();
    }
}
