// Stand-in for the Flutter engine's v1 embedding (no registry here serves it): the application base class.
package io.flutter.app;

import android.app.Application;

/**
 * Starts nothing in onCreate, unlike Flutter's, which begins engine initialization.
 */
public class FlutterApplication extends Application {
}
