// Stand-in for ExoPlayer 2.x (no registry here serves it): the playback notification, posted while a player is set and
// not idle, rebuilt on each change of its state, with a Play/Pause action whose tap reaches the player.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.google.android.exoplayer2.Player;

public class PlayerNotificationManager {
    private static final String ACTION_PLAY = "com.google.android.exoplayer.play";
    private static final String ACTION_PAUSE = "com.google.android.exoplayer.pause";

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter mediaDescriptionAdapter;
    private final NotificationManager notificationManager;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            update();
        }
    };
    private NotificationListener notificationListener;
    private Player player;
    private MediaSessionCompat.Token mediaSessionToken;
    private boolean usePlayPauseActions;
    private boolean ongoing = true;
    private int smallIconResourceId;
    private boolean isNotificationStarted;

    private PlayerNotificationManager(Context context, String channelId, int notificationId,
                                      MediaDescriptionAdapter mediaDescriptionAdapter) {
        this.context = context;
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.mediaDescriptionAdapter = mediaDescriptionAdapter;
        notificationManager = context.getSystemService(NotificationManager.class);
        IntentFilter filter = new IntentFilter(ACTION_PLAY);
        filter.addAction(ACTION_PAUSE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (player != null) {
                    player.setPlayWhenReady(ACTION_PLAY.equals(intent.getAction()));
                }
            }
        }, filter);
    }

    public static PlayerNotificationManager createWithNotificationChannel(
            Context context, String channelId, int channelName, int notificationId,
            MediaDescriptionAdapter mediaDescriptionAdapter) {
        context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                channelId, context.getString(channelName), NotificationManager.IMPORTANCE_LOW));
        return new PlayerNotificationManager(context, channelId, notificationId, mediaDescriptionAdapter);
    }

    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
            update();
        } else if (isNotificationStarted) {
            isNotificationStarted = false;
            notificationManager.cancel(notificationId);
            notificationListener.onNotificationCancelled(notificationId);
        }
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    public void setUsePlayPauseActions(boolean usePlayPauseActions) {
        this.usePlayPauseActions = usePlayPauseActions;
    }

    /**
     * Ignored in this stub; ExoPlayer's version adds previous and next actions to the notification
     * when this is enabled.
     */
    public void setUseNavigationActions(boolean useNavigationActions) {
    }

    /**
     * Ignored in this stub; ExoPlayer's version adds a stop action under this name, or none when
     * it is null.
     */
    public void setStopAction(String stopAction) {
    }

    public void setSmallIcon(int smallIconResourceId) {
        this.smallIconResourceId = smallIconResourceId;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    public void setMediaSessionToken(MediaSessionCompat.Token token) {
        mediaSessionToken = token;
    }

    private void update() {
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            return;
        }
        // Passes null as the bitmap callback, so a large icon can only be given at once; ExoPlayer
        // passes a callback through which an icon loaded later updates the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(mediaDescriptionAdapter.getCurrentContentTitle(player))
                .setContentText(mediaDescriptionAdapter.getCurrentContentText(player))
                .setLargeIcon(mediaDescriptionAdapter.getCurrentLargeIcon(player, null))
                .setContentIntent(mediaDescriptionAdapter.createCurrentContentIntent(player))
                .setSmallIcon(smallIconResourceId)
                .setOngoing(ongoing)
                .setStyle(new MediaStyle().setMediaSession(mediaSessionToken));
        if (usePlayPauseActions) {
            boolean playing = player.getPlayWhenReady();
            String action = playing ? ACTION_PAUSE : ACTION_PLAY;
            builder.addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                    playing ? "Pause" : "Play", PendingIntent.getBroadcast(context, 0,
                            new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
        }
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
        // Here and in setPlayer the listener is called with no null check, so one must be set
        // before a player is; ExoPlayer skips the call when no listener is set.
        if (!isNotificationStarted) {
            isNotificationStarted = true;
            notificationListener.onNotificationStarted(notificationId, notification);
        }
    }

    public interface MediaDescriptionAdapter {
        String getCurrentContentTitle(Player player);

        String getCurrentContentText(Player player);

        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);

        PendingIntent createCurrentContentIntent(Player player);
    }

    public interface BitmapCallback {
    }

    public interface NotificationListener {
        void onNotificationStarted(int notificationId, Notification notification);

        void onNotificationCancelled(int notificationId);
    }
}
