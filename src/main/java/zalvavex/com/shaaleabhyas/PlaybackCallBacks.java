/*
 * Declares callbacks that report playback duration, position, buffering percentage, errors,
 * playing state and mute state to a listener.
 */
package zalvavex.com.shaaleabhyas;

public interface PlaybackCallBacks {
    void songDuration(int duration);
    void currentPosition(long position, long duration);
    void error(Boolean hasError, int errorCode);
    void SecondaryProgress(int progressInPercent);
    void isMediaPlaying(Boolean status);
    void volumeMuted(Boolean muted);
}
