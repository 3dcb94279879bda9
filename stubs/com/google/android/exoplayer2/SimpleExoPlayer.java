// Stand-in for ExoPlayer 2.x (no registry here serves it): the player, handing playback to android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Context context;
    /**
     * Plays through android.media.MediaPlayer, unlike ExoPlayer, which uses its own renderers and
     * loaders.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode;
    private int startPosition;
    private int bufferedPercentage;

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.seekTo(startPosition);
            update(playWhenReady, STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> update(playWhenReady, STATE_ENDED));
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferedPercentage = percent);
    }

    public void prepare(MediaSource mediaSource) {
        // Accepts only an ExtractorMediaSource, where ExoPlayer takes any MediaSource.
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(context, source.uri,
                    Collections.singletonMap("User-Agent", source.dataSourceFactory.userAgent));
        } catch (IOException e) {
            // A bad source throws here, where ExoPlayer reports load failures to onPlayerError.
            throw new IllegalStateException(e);
        }
        mediaPlayer.setLooping(repeatMode == REPEAT_MODE_ONE);
        startPosition = 0;
        bufferedPercentage = 0;
        update(playWhenReady, STATE_BUFFERING);
        mediaPlayer.prepareAsync();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        update(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void seekTo(long positionMs) {
        if (playbackState == STATE_BUFFERING) {
            startPosition = (int) positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (playbackState == STATE_ENDED) {
            update(playWhenReady, STATE_READY);
        }
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        mediaPlayer.setLooping(repeatMode == REPEAT_MODE_ONE);
    }

    @Override
    public long getCurrentPosition() {
        return playbackState == STATE_BUFFERING ? startPosition : mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        listeners.clear();
        mediaPlayer.release();
    }

    private void update(boolean playWhenReady, int playbackState) {
        boolean changed = playWhenReady != this.playWhenReady || playbackState != this.playbackState;
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
        if (playbackState == STATE_READY && playWhenReady != mediaPlayer.isPlaying()) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        if (changed) {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }
}
