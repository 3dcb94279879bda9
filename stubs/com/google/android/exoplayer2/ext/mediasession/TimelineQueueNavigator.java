// Stand-in for ExoPlayer 2.x (no registry here serves it): puts the description of window 0 into the session's queue.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

import java.util.Collections;

public abstract class TimelineQueueNavigator {
    private final MediaSessionCompat mediaSession;

    public TimelineQueueNavigator(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public abstract MediaDescriptionCompat getMediaDescription(Player player, int windowIndex);

    void onTimelineChanged(Player player) {
        // Only window 0 is queued; ExoPlayer queues several.
        mediaSession.setQueue(Collections.singletonList(
                new MediaSessionCompat.QueueItem(getMediaDescription(player, 0), 0)));
    }
}
