/*
 * Static helpers that decode a drawable resource into a Bitmap and build a media description with
 * a title, a description and the notification_icon drawable as its icon.
 */
package zalvavex.com.shaaleabhyas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaDescriptionCompat;

public final class Samples {

  public static Bitmap getBitmap(Context context, int drawableId) {
    // BitmapFactory.decodeResource gives null when the resource cannot be decoded.
    return BitmapFactory.decodeResource(context.getResources(), drawableId);
  }

  public static MediaDescriptionCompat getMediaDescription(Context context, String title, String description) {
    return new MediaDescriptionCompat.Builder()
            .setTitle(title)
            .setDescription(description)
            .setIconBitmap(getBitmap(context, R.drawable.notification_icon))
            .build();
  }
}
