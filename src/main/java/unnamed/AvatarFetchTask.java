package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads one user's profile photo for AvatarLoader: mode 1 as a round avatar, mode 0 as the plain
 * photo. The view gets it only while it still waits for this key.
 */
public final class AvatarFetchTask implements Runnable {
    public final Context context;
    public final String callsign;
    public final String key;
    public final ImageView view;
    public final int mode;

    public AvatarFetchTask(Context context, String callsign, String key, ImageView view, int mode) {
        this.context = context;
        this.callsign = callsign;
        this.key = key;
        this.view = view;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            String token = ChannelPolicyClient.loadBackendSession(context).token;
            if (token.isEmpty()) return;
            String url = RemoteAvatarLoader.fetchAvatarUrl(token, callsign);
            Bitmap downloaded = url.isEmpty() ? null : AvatarLoader.downloadBitmap(url);
            if (downloaded == null) return;
            Bitmap bitmap = mode == 1 ? AvatarLoader.applyCircleCrop(downloaded) : downloaded;
            AvatarLoader.bitmapCache.put(key, bitmap);
            AvatarLoader.loadedAt.put(key, System.currentTimeMillis());
            AvatarLoader.mainHandler.post(() -> {
                if (key.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
        } catch (Exception ignored) {
            // no photo: the view keeps its placeholder
        } finally {
            AvatarLoader.inFlight.remove(key);
        }
    }
}
