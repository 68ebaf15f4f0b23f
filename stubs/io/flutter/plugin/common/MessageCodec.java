// Stand-in for the Flutter engine's MessageCodec (the engine is not served): calls here carry objects, not bytes.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
