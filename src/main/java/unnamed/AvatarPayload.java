package unnamed;

import android.graphics.Bitmap;

/**
 * A prepared avatar: the Base64 text of the scaled JPEG.
 */
public final class AvatarPayload {
    public final String base64;

    public AvatarPayload(Bitmap bitmap, int quality, String base64) {
        this.base64 = base64;
    }
}
