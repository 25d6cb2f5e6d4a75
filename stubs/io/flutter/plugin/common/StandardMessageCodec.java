/*
 * Stand-in for the Flutter engine's standard codec (the engine is a host, not served here). Values
 * pass between the sides as Java objects, so it encodes nothing.
 */
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
