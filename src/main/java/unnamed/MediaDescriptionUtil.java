/*
 * Static pass-throughs that read and write the media URI on a platform MediaDescription and its
 * Builder.
 */
package unnamed;

import android.media.MediaDescription;
import android.net.Uri;

public abstract class MediaDescriptionUtil {
  public static Uri getMediaUri(MediaDescription description) {
    return description.getMediaUri();
  }

  public static void setMediaUri(MediaDescription.Builder builder, Uri mediaUri) {
    builder.setMediaUri(mediaUri);
  }
}
