/*
 * Plays one audio stream at a time with ExoPlayer inside a service that is both started and bound,
 * and reports its state to a single registered client through PlaybackCallBacks. A start intent
 * carries url, title and description, and onStartCommand prepares the player from them; later
 * tracks arrive through playNewSong on the bound instance. onCreate must run before either of
 * these, because it builds the player, the data source factory, the media session connector and
 * the notification manager. The notification's started and cancelled events move the service into
 * and out of the foreground. Player state changes toggle isPlaying and start or stop two handler
 * loops, which push position, buffer percentage and mute status to the client only while the
 * client has marked itself visible.
 */
package zalvavex.com.shaaleabhyas;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class AudioPlayerService extends Service {

    private static final String TAG = AudioPlayerService.class.getSimpleName();
    /**
     * Metadata for the current track. The notification adapter and the queue navigator read title
     * and description again each time they are asked, so assigning new values changes what they
     * show from then on.
     */
    private String currentSongURL, title, description;
    private DefaultDataSourceFactory dataSourceFactory;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private Player.EventListener eventListener;
    private PlaybackCallBacks playbackCallBack;
    private MediaSessionCompat mediaSession;
    private MediaSessionConnector mediaSessionConnector;
    /**
     * isPlaying follows the READY and ENDED transitions seen by the listener rather than querying
     * the player. playBackEnded makes the next play/pause restart from zero.
     * isPlayerActivityVisible is set by the client through setPlayerActivityVisible.
     */
    private Boolean isPlaying = false, isRepeat = false, playBackEnded = false, volumeMuted = false, isPlayerActivityVisible;
    private PlayerNotificationManager playerNotificationManager;
    /**
     * Created in the constructor, so it uses the looper of the thread that builds the service;
     * both polling runnables run on it one after the other.
     */
    private Handler songPlayingHandler = new Handler();
    private AudioManager audioManager;
    // Reports the playback position to the client once a second while playing.
    private Runnable songTimeRunnable;
    // Polls the music stream volume and reports whether it is muted.
    private Runnable volumeCheckerRunnable;


    public AudioPlayerService() {

        songTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // When paused or with no visible client, this skips reporting but still
                // reschedules itself, so the loop keeps ticking until removeCallbacks stops it.
                if (isPlaying && playbackCallBack != null && isPlayerActivityVisible) {
                    playbackCallBack.currentPosition(player.getCurrentPosition(), player.getDuration());
                    playbackCallBack.SecondaryProgress(player.getBufferedPercentage());
                }
                songPlayingHandler.postDelayed(songTimeRunnable, 1000);
            }
        };

        volumeCheckerRunnable = new Runnable() {
            @Override
            public void run() {

                // With no AudioManager yet (onStartCommand has not run), the loop stops instead of
                // rescheduling. It is posted again on the next transition into READY and playing.
                if(audioManager == null) {
                    songPlayingHandler.removeCallbacks(volumeCheckerRunnable);
                }else {
                    // A music stream volume of 0 counts as muted. volumeMuted is updated only when
                    // a visible client receives the report, and setVolumeMuted toggles from that
                    // last reported value.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                        if (playbackCallBack != null && isPlayerActivityVisible) {
                            playbackCallBack.volumeMuted(true);
                            volumeMuted = true;
                        }
                    } else {
                        if (playbackCallBack != null && isPlayerActivityVisible) {
                            playbackCallBack.volumeMuted(false);
                            volumeMuted = false;
                        }
                    }
                    // Polls every 100 ms, which is ten volume checks for each one-second position
                    // report.
                    songPlayingHandler.postDelayed(volumeCheckerRunnable, 100);
                }

            }
        };


        eventListener = new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.i(TAG, "onPlayerStateChanged: " + playbackState + playWhenReady);
                // This callback also fires for buffering and other state changes. Playing means
                // playWhenReady is true and the state is READY, and the client is told only on the
                // first such callback after not playing.
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    if (!isPlaying) {
                        isPlaying = true;
                        playBackEnded = false;
                        playerNotificationManager.setOngoing(false);
                        playbackCallBack.isMediaPlaying(true);
                    }
                    // Removing before posting keeps a repeated READY callback from leaving two
                    // copies of either loop running.
                    songPlayingHandler.removeCallbacks(songTimeRunnable);
                    songPlayingHandler.removeCallbacks(volumeCheckerRunnable);
                    songPlayingHandler.post(songTimeRunnable);
                    songPlayingHandler.post(volumeCheckerRunnable);
                } else if (playbackState == Player.STATE_ENDED) {
                    isPlaying = false;
                    playBackEnded = true;
                    playbackCallBack.isMediaPlaying(false);
                    playerNotificationManager.setOngoing(false);
                    songPlayingHandler.removeCallbacks(songTimeRunnable);
                    songPlayingHandler.removeCallbacks(volumeCheckerRunnable);
                } else if (!playWhenReady && playbackState == Player.STATE_READY) {
                    isPlaying = false;
                    playerNotificationManager.setOngoing(false);
                    songPlayingHandler.removeCallbacks(songTimeRunnable);
                    songPlayingHandler.removeCallbacks(volumeCheckerRunnable);
                    playbackCallBack.isMediaPlaying(false);
                }

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }


            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        };

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Create a default track selector.
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
        // Produces DataSource instances through which media data is loaded.
        dataSourceFactory =
                new DefaultDataSourceFactory(
                        this, Util.getUserAgent(this, getString(R.string.app_name)));

        // The listener is attached before any prepare, so it sees the first state change of the
        // first track.
        player.addListener(eventListener);

        // The adapter returns the current title and description fields whenever the notification
        // is rebuilt. No content intent is supplied.
        playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(this, C.PLAYBACK_CHANNEL_ID, R.string.playback_channel_name, C.PLAYBACK_NOTIFICATION_ID, new PlayerNotificationManager.MediaDescriptionAdapter() {
            @Override
            public String getCurrentContentTitle(Player player) {
                return title;
            }

            @Nullable
            @Override
            public String getCurrentContentText(Player player) {
                return description;
            }

            @Nullable
            @Override
            public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                return Samples.getBitmap(AudioPlayerService.this, R.drawable.notification_icon);
            }

            @Nullable
            @Override
            public PendingIntent createCurrentContentIntent(Player player) {
                return null;
            }
        });
        // Posting the notification promotes the service to the foreground. Cancelling the
        // notification leaves the foreground and stops the service.
        playerNotificationManager.setNotificationListener(new PlayerNotificationManager.NotificationListener() {

            @Override
            public void onNotificationStarted(int notificationId, Notification notification) {
                startForeground(notificationId, notification);
            }

            @Override
            public void onNotificationCancelled(int notificationId) {
                stopForeground(true);
                stopSelf();
            }

        });
        // Only play/pause is offered, with no previous, next or stop button.
        playerNotificationManager.setUsePlayPauseActions(true);
        playerNotificationManager.setUseNavigationActions(false);
        playerNotificationManager.setStopAction(null);
        playerNotificationManager.setSmallIcon(R.drawable.badge_icon);
        playerNotificationManager.setPlayer(player);
        // The session token gives the notification media-style controls, and the connector
        // forwards the session's transport commands to the player.
        mediaSession = new MediaSessionCompat(this, C.MEDIA_SESSION_TAG);
        mediaSession.setActive(true);
        playerNotificationManager.setMediaSessionToken(mediaSession.getSessionToken());
        mediaSessionConnector = new MediaSessionConnector(mediaSession);
        // Every window gets the same description, built from the current title and description
        // fields.
        mediaSessionConnector.setQueueNavigator(new TimelineQueueNavigator(mediaSession) {
            @Override
            public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
                return Samples.getMediaDescription(AudioPlayerService.this, title, description);
            }
        });
        // No playback preparer is passed.
        mediaSessionConnector.setPlayer(player, null);
    }

    @Override
    public void onDestroy() {
        // Stopping and releasing are wrapped so that a failure is only logged and the rest of the
        // teardown still runs.
        try {
            player.setPlayWhenReady(false);
            player.release();
        } catch (Exception e) {
            Log.i(TAG, "onDestroy: " + e.toString());
        }

        // The session, connector and notification are detached from the player and the client
        // reference is cleared. removeCallbacksAndMessages(null) drops every pending poll of both
        // loops.
        mediaSession.release();
        mediaSessionConnector.setPlayer(null, null);
        playerNotificationManager.setPlayer(null);
        player = null;
        playbackCallBack = null;
        songPlayingHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    class LocalBinder extends Binder {
        AudioPlayerService getService() {
            // Return this instance so clients can call public methods
            return AudioPlayerService.this;
        }
    }

    @Override
    public @Nullable
    IBinder onBind(Intent arg0) {
        // Each bind returns a new binder, but every binder hands back this same service instance.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start intent replaces the current source and starts playing it. The AudioManager
        // is fetched only once, and the volume loop depends on it.
        initExoPlayer(intent);
        if(audioManager == null){
            initializeAudioManager();
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new start request arrives.
        return START_NOT_STICKY;
    }


    private void initializeAudioManager(){
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }


    /**
     * Toggles from the cached volumeMuted flag rather than reading the stream. From API 23 it uses
     * ADJUST_MUTE or ADJUST_UNMUTE, and earlier versions use setStreamMute. The audioManager must
     * already have been set by onStartCommand.
     */
    public void setVolumeMuted() {
        volumeMuted = !volumeMuted;
        if (volumeMuted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_MUTE, AudioManager.FLAG_PLAY_SOUND);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_PLAY_SOUND);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }

    }

    /**
     * method for internal use to initialize the player and start playing the media from the intent
     */
    void initExoPlayer(Intent intent) {
        // Any exception is only logged. Fields read before the failure already hold their new
        // values, while the player keeps whatever source it had.
        try {
            currentSongURL = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            description = intent.getStringExtra("description");
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(currentSongURL));
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
            // Repeat mode is reapplied from isRepeat, so the user's choice carries over to the new
            // source.
            player.setRepeatMode(isRepeat ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        } catch (Exception e) {
            Log.i(TAG, "initExoPlayer: " + e.toString());
        }

    }

    /**
     * Used after a track has ended: it seeks to the start and plays, and the following READY
     * transition clears playBackEnded.
     */
    void resetMedia() {
        player.seekTo(0);
        player.setPlayWhenReady(true);
    }

    /**
     * Pauses only if playing, then leaves the foreground and calls stopSelf. While a client is
     * still bound, the service stays alive until it unbinds.
     */
    void stopMedia() {
        if (isPlaying) {
            player.setPlayWhenReady(false);
        }
        stopForeground(true);
        stopSelf();
    }

    /**
     * Pauses when playing. Otherwise it restarts an ended track from zero or resumes in place.
     */
    void playPauseMedia() {
        if (isPlaying) {
            player.setPlayWhenReady(false);
        } else {
            if (playBackEnded) {
                resetMedia();
            } else {
                player.setPlayWhenReady(true);
            }
        }
    }

    /**
     * REPEAT_MODE_ONE loops the single item, and the toggle applies at once to the current source.
     */
    void setRepeat() {
        isRepeat = !isRepeat;
        Log.i(TAG, "setRepeat: " + isRepeat);
        player.setRepeatMode(isRepeat ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);

    }

    /**
     * With sameSongVariation set, the new source continues from the old position; for example,
     * switching at 42000 ms continues at 42000 ms. Otherwise playback starts at 0. The position is
     * read before prepare because preparing a new source resets it.
     */
    void playNewSong(Uri songUrl, String title, String description, boolean sameSongVariation) {
        if (isPlaying) {
            player.setPlayWhenReady(false);
        }
        long seekPosition = 0;
        if (sameSongVariation) {
            seekPosition = player.getCurrentPosition();
        }
        currentSongURL = songUrl.toString();
        this.title = title;
        this.description = description;
        mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(currentSongURL));
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        player.seekTo(seekPosition);
    }

    void seekMedia(int position) {
        // The position is in milliseconds, as the int sent by the client, widened to long.
        player.seekTo(position);
    }


    /**
     * The activity must implement PlaybackCallBacks or the cast throws. Only one client is kept,
     * so a new registration replaces the previous one.
     */
    public void registerClient(Activity activity) {

        playbackCallBack = (PlaybackCallBacks) activity;

    }

    public void setPlayerActivityVisible(Boolean isPlayerActivityVisible) {
        // This flag gates every callback from the two polling loops.
        this.isPlayerActivityVisible = isPlayerActivityVisible;
    }

}
