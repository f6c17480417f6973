/*
 * Finds the icon URL that fetchServers stored under the server's trimmed, lower-cased name. It
 * shows that icon from AvatarLoader's shared cache, or downloads it on AvatarLoader's executor.
 * The view's tag records which key the view is waiting for, so a recycled row now tagged for
 * another server's icon does not get this bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Locale;

/**
 * Shows a server's own icon in its list row when the server list named one ("icon_url").
 */
public abstract class ServerIconLoader {
    public static void loadIcon(Context context, ImageView icon, String serverName) {
        String url = SibarugaApi.serverIconUrls.get(serverName.trim().toLowerCase(Locale.ROOT));
        if (url == null || url.isEmpty()) return;
        String key = "server:" + url;
        icon.setTag(key);
        Bitmap cached = AvatarLoader.bitmapCache.get(key);
        if (cached != null) {
            icon.setImageBitmap(cached);
            return;
        }
        // Does not start a second download for this key while one is running, because putIfAbsent
        // returns non-null then.
        if (AvatarLoader.inFlight.putIfAbsent(key, true) != null) return;
        AvatarLoader.executor.execute(() -> {
            try {
                Bitmap bitmap = AvatarLoader.downloadBitmap(url);
                // A failed download caches nothing, and the finally block still clears inFlight,
                // so a later bind can try again.
                if (bitmap == null) return;
                AvatarLoader.bitmapCache.put(key, bitmap);
                AvatarLoader.mainHandler.post(() -> {
                    // Runs on the main thread and checks the tag again, because the view may have
                    // been rebound while the download ran.
                    if (key.equals(icon.getTag())) icon.setImageBitmap(bitmap);
                });
            } finally {
                AvatarLoader.inFlight.remove(key);
            }
        });
    }
}
