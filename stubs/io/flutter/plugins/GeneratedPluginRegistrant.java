// Stand-in for the file the Flutter tool writes from the app's plugin list; the app lists none here.
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterActivity registry) {
    }
}
