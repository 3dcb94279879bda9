/*
 * Drives MainActivity and AudioPlayerService under Robolectric from text steps. start() builds
 * both, and step() turns one line into a device action or a call on the player channel.
 * runService() then performs any service starts the activity queued. Each step and each 100 ms
 * slice of a wait ends in report(), which prints the notification and service state only when they
 * change, as the event listener does for events. Tests read the shared fields events, result and
 * sent, and start() must run before any step.
 */
package zalvavex.com.shaaleabhyas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: plays the Android host's and the Dart side's part for the app and runs the steps of -Dcalls=FILE,
 * printing what happens. The tests drive the app through the same host.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  final Application app = RuntimeEnvironment.getApplication();
  final List<String> printed = new ArrayList<>();
  ActivityController<MainActivity> activity;
  ServiceController<AudioPlayerService> service;
  /**
   * The last map sent on the events channel; null until the first event.
   */
  Map<?, ?> events;
  Object result;
  /**
   * Counts every event, repeats included, so tests can measure how many arrive in a span.
   */
  int sent;
  /**
   * Start commands run so far; zero means the service was never created, and report() then prints
   * no service state.
   */
  private int startId;
  /**
   * Last printed event, notification and service lines; a line is printed again only when its text
   * differs from these.
   */
  private String event = "", notification = "notification none", serviceState = "";

  @Test
  public void run() throws Exception {
    // Reads the file named by the calls system property, one step per line; without the property
    // Paths.get gets null and the test fails with an exception.
    start();
    steps(Files.readAllLines(Paths.get(System.getProperty("calls"))).toArray(new String[0]));
  }

  void steps(String... lines) throws Exception {
    for (String line : lines) {
      step(line);
    }
  }

  /** Launches MyApplication and MainActivity, listens on the events channel and offers the service for binding. */
  void start() {
    service = Robolectric.buildService(AudioPlayerService.class);
    // Hands the service's own binder to bindService for AudioPlayerService, so the activity binds
    // to this controller's instance even before it is created.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, AudioPlayerService.class), service.get().onBind(null));
    activity = Robolectric.buildActivity(MainActivity.class).setup();
    activity.get().getFlutterView().listen(MainActivity.PLAYER_EVENTS, null, e -> {
      events = (Map<?, ?>) e;
      sent++;
      // Identical repeated events still count in sent but print once.
      if (!e.toString().equals(event)) {
        print("event " + (event = e.toString()));
      }
    });
  }

  void step(String line) throws Exception {
    // Splitting the trimmed line on runs of whitespace turns a blank line into one empty word,
    // which the first case skips.
    String[] words = line.trim().split("\\s+");
    switch (words[0]) {
      case "":
        return;
      case "media":
        // media URL DURATION PERCENT: the media lasts DURATION ms, and once playback reaches 1 ms
        // the player's private buffering listener, found by reflection, gets PERCENT.
        int percent = Integer.parseInt(words[3]);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Integer.parseInt(words[2]), 0);
        info.scheduleEventAtOffset(1, (mp, smp) -> ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(
            mp, "mOnBufferingUpdateListener").onBufferingUpdate(mp, percent));
        // Registers the info under that URL so setDataSource on a MediaPlayer finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(words[1]), info);
        break;
      case "volume":
        app.getSystemService(AudioManager.class).setStreamVolume(
            AudioManager.STREAM_MUSIC, Integer.parseInt(words[1]), 0);
        break;
      case "product":
        // The title is everything after the fourth word, so "product yearly_subscription 999.00
        // INR Yearly practice" gives the title "Yearly practice".
        BillingClient.products.add(new SkuDetails(words[1], words[2], words[3],
            line.trim().split("\\s+", 5)[4]));
        break;
      case "wait":
        // Advances the clock in 100 ms slices and reports after each, so 250 runs as 100, 100 and
        // 50 and a change seen mid-wait is printed.
        for (int ms = Integer.parseInt(words[1]); ms > 0; ms -= 100) {
          shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 100)));
          report();
        }
        break;
      case "pause":
        activity.pause();
        break;
      case "resume":
        activity.resume();
        break;
      case "destroy":
        activity.pause().stop().destroy();
        // The service is destroyed only if it was ever started and has stopped itself.
        if (startId > 0 && shadowOf(service.get()).isStoppedBySelf()) {
          service.destroy();
        }
        break;
      case "tap":
        // The title is the rest of the line and may contain spaces; every action with that title
        // has its intent sent.
        String title = line.trim().substring(4).trim();
        for (Notification.Action action : notification().actions) {
          if (action.title.toString().equals(title)) {
            action.actionIntent.send();
          }
        }
        break;
      default:
        // Lines starting with # are comments and, like blank lines, skip runService.
        if (words[0].startsWith("#")) {
          return;
        }
        // Any other line is a player method call NAME key=value..., where true and false become
        // Boolean, whole numbers Integer and the rest String; "seek position=2000" calls seek with
        // {position=2000}.
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 1; i < words.length; i++) {
          String[] pair = words[i].split("=", 2);
          // A word without = ends the step before any call and before runService.
          if (pair.length < 2) {
            print("unknown step: " + line);
            return;
          }
          arguments.put(pair[0], pair[1].matches("true|false") ? Boolean.valueOf(pair[1])
              : pair[1].matches("-?\\d+") ? Integer.valueOf(pair[1]) : pair[1]);
        }
        // With no arguments the call passes null, not an empty map; the reply is printed and kept
        // in result.
        activity.get().getFlutterView().invokeMethod("shaaleabhyas.carnatic/player", words[0],
            arguments.isEmpty() ? null : arguments, value -> print("result " + words[0] + " " + (result = value)));
    }
    // Each step that does not return early ends here, so services started by the step run before
    // the next line.
    runService();
  }

  /** Runs the service as Android would once the activity has started it, then lets the main looper go on. */
  private void runService() {
    // Takes every queued startService intent; startId is increased before use, so the first
    // command gets id 1 and only that first one creates the service.
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      if (startId++ == 0) {
        service.create();
      }
      service.withIntent(intent).startCommand(0, startId);
    }
    // idle runs only tasks already due, so no virtual time passes here.
    shadowOf(Looper.getMainLooper()).idle();
    report();
  }

  Notification notification() {
    // Null while no notification with the playback id is posted.
    return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(C.PLAYBACK_NOTIFICATION_ID);
  }

  private void report() {
    Notification n = notification();
    String now = "notification none";
    if (n != null) {
      List<String> actions = new ArrayList<>();
      for (Notification.Action action : n.actions) {
        actions.add(action.title.toString());
      }
      // Sums the notification up as title | text | action titles | ongoing flag, so any change to
      // one of them prints a new line.
      now = "notification " + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT)
          + " | " + String.join(", ", actions) + " | ongoing=" + ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }
    if (!now.equals(notification)) {
      print(notification = now);
    }
    ShadowService shadowService = shadowOf(service.get());
    // foreground is true only while a foreground notification was set and stopForeground has not
    // been called since.
    now = "service foreground=" + (shadowService.getLastForegroundNotification() != null
        && !shadowService.isForegroundStopped()) + " stopped=" + shadowService.isStoppedBySelf();
    if (startId > 0 && !now.equals(serviceState)) {
      print(serviceState = now);
    }
  }

  private void print(String line) {
    // Kept in printed as well as written to standard output.
    printed.add(line);
    System.out.println(line);
  }
}
