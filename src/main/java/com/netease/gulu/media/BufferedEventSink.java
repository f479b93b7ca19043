/*
 * Stands between the media code and the Flutter event sink: events are queued while no sink is
 * attached and replayed in order when one arrives, so nothing sent before Dart listens is lost.
 * After endOfStream, further events are dropped.
 */
package com.netease.gulu.media;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;

final class BufferedEventSink implements EventChannel.EventSink {
  private EventChannel.EventSink sink;
  private ArrayList<Object> pending = new ArrayList<>();
  /**
   * Set after endOfStream; from then on enqueue drops every event.
   */
  private boolean closed = false;

  /**
   * Attaching replays the backlog at once; passing null detaches it, and later events queue until
   * a new sink is set.
   */
  public void setSink(EventChannel.EventSink sink) {
    this.sink = sink;
    flush();
  }

  @Override
  public void endOfStream() {
    enqueue(new EndOfStreamEvent());
    flush();
    // Set after the flush so the end marker itself is still queued and delivered.
    closed = true;
  }

  @Override
  public void error(String code, String message, Object details) {
    enqueue(new ErrorEvent(code, message, details));
    flush();
  }

  @Override
  public void success(Object event) {
    enqueue(event);
    flush();
  }

  private void enqueue(Object event) {
    if (closed) {
      return;
    }

    pending.add(event);
  }

  private void flush() {
    if (sink == null) {
      return;
    }

    // Wrapped markers are unpacked back into the matching sink call; everything else goes out as a
    // plain success.
    for (Object event : pending) {
      if (event instanceof EndOfStreamEvent) {
        sink.endOfStream();
        continue;
      }

      if (event instanceof ErrorEvent) {
        ErrorEvent error = (ErrorEvent) event;
        sink.error(error.code, error.message, error.details);
        continue;
      }

      sink.success(event);
    }

    pending.clear();
  }

  private static class ErrorEvent {
    String code;
    String message;
    Object details;

    ErrorEvent(String code, String message, Object details) {
      this.code = code;
      this.message = message;
      this.details = details;
    }
  }

  private static class EndOfStreamEvent {

  }
}
