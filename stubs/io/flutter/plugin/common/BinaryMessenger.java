// Stand-in for the Flutter embedding (not served): carries channel messages as Java objects, not bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a message towards Dart on a named channel; no reply is awaited. */
    void send(String channel, Object message);

    /** Sends a message towards Dart; callback, if any, hears Dart's reply (null when nothing on Dart's side answers). */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets the Java handler of the messages Dart sends on a channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
