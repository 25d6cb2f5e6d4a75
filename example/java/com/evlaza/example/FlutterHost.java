/*
 * Simulates a Flutter engine host under Robolectric so plugins can be driven from plain Java. One
 * BinaryMessenger delivers Dart-side calls to the plugins' handlers and records every call the
 * plugins make back toward Dart. The constructor builds the activity and opens the launch session,
 * then attaches each plugin first to the engine and then to the activity; stop undoes this in the
 * same two passes. call and send hand a MethodCall to the messenger and capture the reply through
 * a Result, while idle pumps the main looper so posted replies and callbacks run. fromJson turns
 * test text into the argument types plugins see.
 */
package com.evlaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evlaza.flutter_applovin_max.FlutterApplovinMaxPlugin;
import com.evlaza.flutter_branch.BranchPlugin;
import com.evlaza.flutter_umeng.UmengConfig;
import com.evlaza.flutter_umeng.UmengPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Plays the host of the three plugins under Robolectric: the app's start, the Flutter engine that
 * attaches the plugins, and the Dart side that calls their channels and hears what they invoke.
 */
public class FlutterHost {
    /** How long a call may wait for its reply, in wall-clock milliseconds. */
    private static final long REPLY_BOUND_MILLIS = 300;

    /** What the plugins invoked on the Dart side, in order: "channel method arguments". */
    public final List<String> toDart = new ArrayList<>();
    /**
     * Plugins register their platform view factories here while attaching to the engine; callers
     * look factories up by view type.
     */
    public final PlatformViewRegistry registry = new PlatformViewRegistry();
    /**
     * Shared by all three plugins, so every channel goes through the same messenger.
     */
    public final FlutterPlugin.FlutterPluginBinding binding;
    public final List<FlutterPlugin> plugins = new ArrayList<>();
    public final ActivityController<Activity> controller;
    public final Activity activity;

    /** The app's start, as its Application does: Umeng and Branch set up. */
    public static void startApp(Application application) {
        UmengPlugin.onApplicationCreate(application, new UmengConfig("example-app-key", "example", false, true));
        BranchPlugin.Companion.init(application);
    }

    /**
     * Starts an activity with the intent (its start opens a Branch session), then attaches the
     * three plugins to the engine and to the activity.
     */
    public FlutterHost(Intent intent, Consumer<String> dartOutput) {
        // Each invocation from a plugin is recorded in toDart before it goes to the caller's
        // consumer, so tests can assert on both order and content.
        BinaryMessenger messenger = new BinaryMessenger((channel, method, arguments) -> {
            String line = channel + " " + method + " " + arguments;
            toDart.add(line);
            dartOutput.accept(line);
        });
        binding = new FlutterPlugin.FlutterPluginBinding(messenger, registry);
        // Created and started but not yet resumed, so the Branch session below opens before
        // onResume.
        controller = Robolectric.buildActivity(Activity.class, intent).create().start();
        activity = controller.get();
        // Opens a session for the launch intent, as the activity's start does in an app.
        BranchPlugin.Companion.startSession(activity, activity.getIntent());
        controller.resume();
        plugins.add(new FlutterApplovinMaxPlugin());
        plugins.add(new BranchPlugin());
        plugins.add(new UmengPlugin());
        // Every plugin attaches to the engine before any attaches to the activity; the cast in the
        // next loop requires each plugin to be ActivityAware.
        for (FlutterPlugin plugin : plugins) {
            plugin.onAttachedToEngine(binding);
        }
        for (FlutterPlugin plugin : plugins) {
            ((ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding(activity));
        }
        // Runs what attaching posted, such as SDK initialization callbacks, so the host is settled
        // when the constructor returns.
        idle();
    }

    /**
     * Calls a method from the Dart side and runs the main looper until the reply comes, within a
     * short bound. Answers "success VALUE", "error CODE MESSAGE", "notImplemented" or "no reply".
     */
    public String call(String channel, String method, Object arguments) {
        String[] reply = send(channel, method, arguments);
        long end = System.currentTimeMillis() + REPLY_BOUND_MILLIS;
        // Each turn runs the looper, so replies posted from worker threads land, and yields so
        // those threads get time. A reply already set during send ends the loop at once.
        while (reply[0] == null && System.currentTimeMillis() < end) {
            idle();
            Thread.yield();
        }
        return reply[0] == null ? "no reply" : reply[0];
    }

    /** Calls a method from the Dart side; its reply lands in the array's one element when it comes. */
    public String[] send(String channel, String method, Object arguments) {
        // A one-element array lets the anonymous Result write the reply that the caller reads. It
        // stays null until a plugin answers, which may happen inside callFromDart or later on the
        // looper.
        String[] reply = new String[1];
        binding.getBinaryMessenger().callFromDart(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = "success " + result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error " + errorCode + " " + errorMessage;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        return reply;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Detaches the plugins from the activity and the engine, then ends the activity. */
    public void stop() {
        // Activity detach for all plugins comes before any engine detach, the reverse of the
        // attach order.
        for (FlutterPlugin plugin : plugins) {
            ((ActivityAware) plugin).onDetachedFromActivity();
        }
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        // Walks the activity through the rest of its lifecycle, so plugins that forward pause see
        // it.
        controller.pause().stop().destroy();
    }

    /**
     * A JSON text as Flutter's standard codec delivers it: Integer (Long when too large), Double,
     * String, Boolean, List and Map.
     */
    public static Object fromJson(String json) throws JSONException {
        return plain(new JSONTokener(json).nextValue());
    }

    /**
     * Recursively converts org.json values: objects become HashMaps, so key order is not kept,
     * arrays become Lists, JSONObject.NULL becomes null, and scalars pass through. For example
     * ["a", 1, {"k": null}] becomes a List of "a", 1 and a Map with k mapped to null.
     */
    private static Object plain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
