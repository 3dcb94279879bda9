/*
 * Tests AudioPlayerService through the Launch host. Before each test two media files of known
 * length and buffering are registered, one is started with playSong and one second passes. Each
 * test then sends more steps and checks the last event map the service sent on the events channel.
 * Other checks read Robolectric shadows of the service, the application and AudioManager, the
 * posted notification, and private fields of the service and the support library's media session,
 * reached by reflection. Time only moves when wait steps advance the virtual clock, so positions
 * such as 1000 ms are exact.
 */
package zalvavex.com.shaaleabhyas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {
  private final Launch app = new Launch();

  @Before
  public void playSong() throws Exception {
    app.start();
    // a.mp3 lasts 4000 ms and reports 40% buffered, and b.mp3 lasts 5000 ms and reports 70%; after
    // the wait, a.mp3 is one second in.
    app.steps("media http://x/a.mp3 4000 40", "media http://x/b.mp3 5000 70",
        "playSong songUrl=http://x/a.mp3 title=T description=D sameSongVariation=false", "wait 1000");
  }

  /**
   * Looks the key up in the newest event only, so it gives null if that event lacked the key.
   */
  private Object event(String name) {
    return app.events.get(name);
  }

  @Test
  public void playSongPlaysAndReportsEachSecond() {
    assertEquals(true, event("isPlaying"));
    // durationText is position/duration as m:ss, here 1000 of 4000 ms.
    assertEquals("0:01/0:04", event("durationText"));
    assertEquals(1000L, event("position"));
    assertEquals(4000L, event("duration"));
    // The buffered percent that the media step set for a.mp3.
    assertEquals(40, event("secondaryProgress"));
  }

  @Test
  public void playSongAgainKeepsThePositionOnlyForAVariation() throws Exception {
    // With sameSongVariation=true the 1000 ms position carries over to b.mp3, so one more second
    // shows 0:02 of 0:05; with false, a.mp3 starts again from zero.
    app.steps("playSong songUrl=http://x/b.mp3 title=T description=D sameSongVariation=true", "wait 1000");
    assertEquals("0:02/0:05", event("durationText"));
    app.steps("playSong songUrl=http://x/a.mp3 title=T description=D sameSongVariation=false", "wait 1000");
    assertEquals("0:01/0:04", event("durationText"));
  }

  @Test
  public void pauseSongTogglesAndReplaysFromTheStartAfterTheEnd() throws Exception {
    // While paused for 3000 ms the position stays at 1000. The second pauseSong resumes there, and
    // 4000 ms later playback has passed the 4000 ms end and stopped. The third pauseSong restarts
    // from zero, so one second later it shows 0:01.
    app.steps("pauseSong", "wait 3000");
    assertEquals(false, event("isPlaying"));
    assertEquals(1000L, event("position"));
    app.steps("pauseSong", "wait 4000");
    assertEquals(false, event("isPlaying"));
    app.steps("pauseSong", "wait 1000");
    assertEquals(true, event("isPlaying"));
    assertEquals("0:01/0:04", event("durationText"));
  }

  @Test
  public void repeatLoopsUntilTurnedOff() throws Exception {
    // With repeat on, 5000 ms runs past the 4000 ms end and playback goes on. Turned off about
    // 2000 ms into the second loop, 4000 more ms is enough to reach the end.
    app.steps("repeat", "wait 5000");
    assertEquals(true, event("isPlaying"));
    app.steps("repeat", "wait 4000");
    assertEquals(false, event("isPlaying"));
  }

  @Test
  public void seekMovesThereAndWithoutAPositionToTheStart() throws Exception {
    // Seeking to 2000 and playing one second shows 0:03; seek with no arguments goes to zero, so
    // one second shows 0:01.
    app.steps("seek position=2000", "wait 1000");
    assertEquals("0:03/0:04", event("durationText"));
    app.steps("seek", "wait 1000");
    assertEquals("0:01/0:04", event("durationText"));
  }

  @Test
  public void aSecondStartKeepsOneReportEachSecond() throws Exception {
    // The count is taken over a whole second after the extra start has settled, so any extra
    // reporting added by a second start command would push it above 12.
    app.activity.get().startService(new Intent(app.app, AudioPlayerService.class).putExtra("url", "http://x/a.mp3"));
    app.steps("wait 1000");
    int sent = app.sent;
    app.steps("wait 1000");
    assertEquals(12, app.sent - sent); // the position, its buffer and ten volume polls
  }

  @Test
  public void stopPausesAndStopsTheService() throws Exception {
    app.steps("stop");
    ShadowService service = shadowOf(app.service.get());
    assertEquals(false, event("isPlaying"));
    assertTrue(service.isForegroundStopped());
    assertTrue(service.isStoppedBySelf());
  }

  @Test
  public void muteVolumeTogglesTheMusicStreamAndTheVolumeIsPolled() throws Exception {
    // The very first event already reports the stream as muted, before any volume step.
    assertEquals(true, event("isVolumeMuted"));
    AudioManager audioManager = app.app.getSystemService(AudioManager.class);
    // The 100 ms wait lets a volume poll see the new level of 5 before muteVolume toggles the
    // stream.
    app.steps("volume 5", "wait 100", "muteVolume");
    assertEquals(false, event("isVolumeMuted"));
    assertTrue(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
    app.steps("muteVolume");
    assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
  }

  @Test
  public void noEventsWhileTheActivityIsPaused() throws Exception {
    // No events arrive while the activity is paused, so position keeps 1000 although playback goes
    // on; after resume and 500 ms it reads 1000 + 1500 + 500 = 3000.
    app.steps("pause", "wait 1500");
    assertEquals(1000L, event("position"));
    app.steps("resume", "wait 500");
    assertEquals(3000L, event("position"));
  }

  @Test
  public void closingTheActivityReleasesThePlayerAndUnbinds() throws Exception {
    // The destroy step also destroys the service, because by then the service has stopped itself.
    app.steps("destroy");
    assertEquals(false, event("isPlaying"));
    assertNull(app.notification());
    assertTrue(shadowOf(app.service.get()).isStoppedBySelf());
    assertEquals(1, shadowOf(app.app).getUnboundServiceConnections().size());
    // The released player must not stay referenced by the service.
    assertNull(ReflectionHelpers.getField(app.service.get(), "player"));
    assertTrue(ShadowLog.getLogsForTag("AudioPlayerService").stream().noneMatch(log -> log.msg.startsWith("onDestroy")));
  }

  @Test
  public void notificationShowsTheSongAndItsActionControlsThePlayer() throws Exception {
    Notification notification = app.notification();
    assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("D", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(R.drawable.badge_icon, notification.getSmallIcon().getResId());
    assertTrue(notification.extras.containsKey(Notification.EXTRA_MEDIA_SESSION));
    assertEquals(C.PLAYBACK_NOTIFICATION_ID, shadowOf(app.service.get()).getLastForegroundNotificationId());
    // Taps send the action's PendingIntent; after Play the first action is titled Pause again, so
    // the button follows the player state.
    app.steps("tap Pause");
    assertEquals(false, event("isPlaying"));
    app.steps("tap Play");
    assertEquals(true, event("isPlaying"));
    assertEquals("Pause", app.notification().actions[0].title);
  }

  @Test
  public void mediaSessionMirrorsThePlayerAndReachesIt() throws Exception {
    // The support library keeps the session queue in private fields, so it is read by reflection;
    // its first item carries the playSong title.
    MediaSessionCompat session = ReflectionHelpers.getField(app.service.get(), "mediaSession");
    List<MediaSessionCompat.QueueItem> queue = ReflectionHelpers.getField(
        ReflectionHelpers.getField(session, "mImpl"), "mQueue");
    assertEquals("T", queue.get(0).getDescription().getTitle());
    assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getController().getPlaybackState().getState());
    // Takes the framework callback wrapped inside the compat session and calls onPause on it
    // directly; the 100 ms wait lets the pause run on the main looper.
    MediaSession.Callback callback = ReflectionHelpers.getField(
        ReflectionHelpers.getField(session.getMediaSession(), "mCallback"), "mCallback");
    callback.onPause();
    app.steps("wait 100");
    assertEquals(false, event("isPlaying"));
    assertEquals(PlaybackStateCompat.STATE_PAUSED, session.getController().getPlaybackState().getState());
  }
}
