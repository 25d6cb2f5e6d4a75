/* Stand-in for the Flutter engine's MethodChannel (the engine is a host, not served here). */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler for this channel's calls from Dart; null removes it. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** Hands a method and its arguments to the Dart side. */
    public void invokeMethod(String method, Object arguments) {
        // The Dart side gets the call before this returns; Flutter encodes the message and
        // delivers it to Dart asynchronously.
        messenger.invokeOnDart(name, method, arguments);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to one call from Dart. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
