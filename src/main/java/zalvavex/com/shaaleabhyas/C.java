package zalvavex.com.shaaleabhyas;

/**
 * Shared ids for the media session, the notifications and the notification channels. The
 * notification ids must stay distinct so one notification never replaces the other.
 */
public final class C {

  /** The tag used for the {@link android.support.v4.media.session.MediaSessionCompat}. */
  public static final String MEDIA_SESSION_TAG = "audio_demo";

  /** The notification id of the playback notification. */
  public static final int PLAYBACK_NOTIFICATION_ID = 1;
  /** The notification id of the download notification. */
  public static final int DOWNLOAD_NOTIFICATION_ID = 2;

  /** The id of the playback notification channel. */
  public static final String PLAYBACK_CHANNEL_ID = "playback_channel";
  /** The id of the download notification channel. */
  public static final String DOWNLOAD_CHANNEL_ID = "download_channel";

}
