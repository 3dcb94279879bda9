// Stand-in for ExoPlayer 2.x (no registry here serves it): mirrors the player into the media session and routes
// the session's play and pause to the player.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {
    private final MediaSessionCompat mediaSession;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            update();
        }
    };
    private TimelineQueueNavigator queueNavigator;
    private Player player;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
        // Only play and pause reach the player; the library's connector also handles seeking,
        // stopping and other session commands.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                player.setPlayWhenReady(true);
            }

            @Override
            public void onPause() {
                player.setPlayWhenReady(false);
            }
        });
    }

    public void setQueueNavigator(TimelineQueueNavigator queueNavigator) {
        this.queueNavigator = queueNavigator;
    }

    /**
     * The preparer is ignored here; the library uses it for the session's prepare commands.
     */
    public void setPlayer(Player player, PlaybackPreparer playbackPreparer) {
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
            update();
        }
    }

    private void update() {
        int playbackState = player.getPlaybackState();
        int state = playbackState == Player.STATE_BUFFERING ? PlaybackStateCompat.STATE_BUFFERING
                : playbackState != Player.STATE_READY ? PlaybackStateCompat.STATE_STOPPED
                : player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, player.getCurrentPosition(), 1f)
                .build());
        queueNavigator.onTimelineChanged(player);
    }

    public interface PlaybackPreparer {
    }
}
