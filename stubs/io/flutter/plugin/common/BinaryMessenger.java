/*
 * Stand-in for the Flutter engine's BinaryMessenger (the engine is a host, not served here). It
 * plays the engine's part plainly: it keeps the method call handler of each channel, delivers the
 * Dart side's calls to it, and hands what a plugin invokes to the Dart side. Nothing is encoded.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** The Dart side of every channel: receives each method that a plugin invokes on it. */
    public interface DartSide {
        void onInvoke(String channel, String method, Object arguments);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final DartSide dartSide;

    public BinaryMessenger(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void invokeOnDart(String channel, String method, Object arguments) {
        dartSide.onInvoke(channel, method, arguments);
    }

    /**
     * A call from the Dart side. As in the engine, a channel with no handler answers
     * notImplemented, and an exception thrown by the handler becomes an error reply.
     */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.toString(), null);
        }
    }
}
