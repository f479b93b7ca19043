// Stand-in for the Flutter embedding (not served): the engine's messenger, with no Dart behind it.
// Messages pass as Java objects, synchronously, on the caller's thread; the dart* methods let a
// caller (a test, or the README's example) play Dart's part of each channel.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private static final BinaryReply NO_REPLY = reply -> { };
    private final Map<String, BinaryMessageHandler> javaHandlers = new HashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new HashMap<>();
    private final Map<String, List<Object>> sentToDart = new HashMap<>();

    @Override
    public void send(String channel, Object message) {
        send(channel, message, null);
    }

    /** Recorded in sentToDart(channel), then handed to Dart's handler; with none, the reply is null. */
    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        // Flutter's messenger keeps no such record; here a channel's list only grows, as no method
        // clears it.
        sentToDart(channel).add(message);
        BinaryReply reply = callback == null ? NO_REPLY : callback;
        BinaryMessageHandler handler = dartHandlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        put(javaHandlers, channel, handler);
    }

    // ---- Dart's part ----

    /** What Java has sent towards Dart on a channel, in order (method calls arrive as MethodCall). */
    public List<Object> sentToDart(String channel) {
        List<Object> messages = sentToDart.get(channel);
        if (messages == null) {
            messages = new ArrayList<>();
            sentToDart.put(channel, messages);
        }
        return messages;
    }

    /** Answers, as Dart, what Java sends on a channel; null removes the handler. */
    public void setDartHandler(String channel, BinaryMessageHandler handler) {
        put(dartHandlers, channel, handler);
    }

    /** Sends a message from Dart to the channel's Java handler; with none, the reply is null. */
    private void dartSend(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = javaHandlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    /** A BasicMessageChannel message from Dart; reply hears the Java handler's answer, if it gives one. */
    public void dartSendMessage(String channel, Object message, BasicMessageChannel.Reply<Object> reply) {
        dartSend(channel, message, reply::reply);
    }

    /** A method call from Dart; result hears success, error or notImplemented (also when nothing handles the channel). */
    public void dartInvokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        dartSend(channel, call, envelope -> StandardMethodCodec.INSTANCE.decodeEnvelope(envelope, result));
    }

    /** Listens, as Dart, to an EventChannel; events hears each success, error and the end of the stream. */
    public void dartListen(String channel, Object arguments, EventChannel.EventSink events) {
        MethodChannel.Result eventResult = new MethodChannel.Result() {
            @Override
            public void success(Object event) {
                events.success(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                events.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                events.endOfStream();
            }
        };
        setDartHandler(channel, (message, reply) -> {
            StandardMethodCodec.INSTANCE.decodeEnvelope(message, eventResult);
            reply.reply(null);
        });
        dartInvokeMethod(channel, new MethodCall("listen", arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                events.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                events.error("MissingPluginException", "No stream handler on " + channel, null);
            }
        });
    }

    private static void put(Map<String, BinaryMessageHandler> handlers, String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
