// Stand-in for the Flutter engine's v1 embedding (no registry here serves it): a named event channel.
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public final class EventChannel {
    private final FlutterView view;
    private final String name;

    public EventChannel(FlutterView view, String name) {
        this.view = view;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        view.setStreamHandler(name, handler);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /**
     * Lacks Flutter's error and endOfStream.
     */
    public interface EventSink {
        void success(Object event);
    }
}
