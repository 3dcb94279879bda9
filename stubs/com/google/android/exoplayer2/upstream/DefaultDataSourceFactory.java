// Stand-in for ExoPlayer 2.x (no registry here serves it): loads media with the given User-Agent.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {
    public final String userAgent;

    /**
     * Context ignored here; ExoPlayer uses it.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}
