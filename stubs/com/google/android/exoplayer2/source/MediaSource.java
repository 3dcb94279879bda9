// Stand-in for ExoPlayer 2.x (no registry here serves it): a bare type that the service names.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
