// Stand-in for the Flutter embedding (not served): values pass as they are; a success envelope is
// a one-item list [result], an error envelope the list [code, message, details].
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    /** A value from Dart as this codec hands it to Java. */
    protected Object toJava(Object value) {
        return value;
    }

    /** A value from Java as Dart receives it. */
    protected Object toDart(Object value) {
        return value;
    }

    @Override
    public Object encodeMethodCall(MethodCall methodCall) {
        return new MethodCall(methodCall.method, toDart(methodCall.arguments));
    }

    @Override
    public MethodCall decodeMethodCall(Object message) {
        // A message that is not a MethodCall throws ClassCastException; Flutter's codec throws
        // IllegalArgumentException for a corrupted call.
        MethodCall call = (MethodCall) message;
        return new MethodCall(call.method, toJava(call.arguments));
    }

    @Override
    public Object encodeSuccessEnvelope(Object result) {
        return Collections.singletonList(toDart(result));
    }

    @Override
    public Object encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return Arrays.asList(errorCode, errorMessage, toDart(errorDetails));
    }

    @Override
    public void decodeEnvelope(Object envelope, MethodChannel.Result result) {
        if (envelope == null) {
            result.notImplemented();
            return;
        }
        List<?> list = (List<?>) envelope;
        if (list.size() == 1) {
            result.success(toJava(list.get(0)));
        } else {
            result.error((String) list.get(0), (String) list.get(1), toJava(list.get(2)));
        }
    }
}
