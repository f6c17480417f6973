package unnamed;

import android.graphics.Bitmap;

/**
 * A prepared avatar: the scaled bitmap, the JPEG quality it was encoded with, and the Base64 text.
 */
public final class AvatarPayload {
    public final Bitmap bitmap;
    public final int quality;
    public final String base64;

    public AvatarPayload(Bitmap bitmap, int quality, String base64) {
        this.bitmap = bitmap;
        this.quality = quality;
        this.base64 = base64;
    }
}
