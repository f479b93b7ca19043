// Stand-in for the Flutter embedding (not served): method calls and reply envelopes as Java objects.
package io.flutter.plugin.common;

/**
 * Flutter's decodeEnvelope takes no Result: it returns the value or throws FlutterException.
 */
public interface MethodCodec {
    /** A call from Java, in the form Dart receives it. */
    Object encodeMethodCall(MethodCall methodCall);

    /** A call from Dart, in the form Java handlers receive it. */
    MethodCall decodeMethodCall(Object message);

    Object encodeSuccessEnvelope(Object result);

    Object encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails);

    /** Hands a reply envelope to result; a null envelope means the method is not implemented. */
    void decodeEnvelope(Object envelope, MethodChannel.Result result);
}
