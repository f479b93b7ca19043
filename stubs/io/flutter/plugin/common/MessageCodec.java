// Stand-in for the Flutter embedding (not served): turns values between the form Dart sees and the form Java sees.
package io.flutter.plugin.common;

/**
 * Flutter's works on ByteBuffer, not Object.
 */
public interface MessageCodec<T> {
    Object encodeMessage(T message);

    T decodeMessage(Object message);
}
