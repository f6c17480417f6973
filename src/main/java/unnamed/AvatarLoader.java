/*
 * Loads callsign avatars and photos into ImageViews, using a shared in-memory cache and fetching
 * misses on a four-thread pool. Each image has a string key ("call:" or "photo:call:" plus the
 * upper-cased callsign), and that key is set as the view's tag. A cached bitmap is shown at once,
 * and an AvatarFetchTask starts only if no fetch for the key is marked in inFlight. All the maps
 * are static and shared, and removeCached drops a key from every one of them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ConcurrentHashMap;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AvatarLoader {
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final BitmapLruCache bitmapCache = new BitmapLruCache(12582912);
    /**
     * Marks keys whose fetch has started; putIfAbsent lets only one caller start a fetch per key
     * until the entry is removed.
     */
    public static final ConcurrentHashMap<String, Boolean> inFlight = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Long> expiresAt = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap loadedAt = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap scaledCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap tagCache = new ConcurrentHashMap<>();

    public static void loadMemberAvatar(Context c, ImageView iv) {
        String memberUsername;
        if (c == null) return;
        SharedPreferences p = c.getApplicationContext().getSharedPreferences("sibaruga_backend", 0);
        // Only member accounts with a non-blank stored username get an avatar; for any other
        // account type the call returns without touching the view.
        if (!"member".equals(p.getString("account_type", "guest")) || (memberUsername = p.getString("member_username", "")) == null || memberUsername.trim().isEmpty()) return;
        AvatarLoader.loadCallAvatar(c, iv, memberUsername.trim());
    }

    public static void loadCallAvatar(Context c, ImageView iv, String rawCallsign) {
        if (c == null) return;
        String callsign = AvatarLoader.normalizeCallsign(rawCallsign);
        if (callsign.isEmpty()) return;
        String key = "call:" + callsign.toUpperCase(Locale.ROOT);
        iv.setTag(key);
        long now = System.currentTimeMillis();
        Bitmap cached = (Bitmap) bitmapCache.get(key);
        if (cached != null) {
            iv.setImageBitmap(cached);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Long expire = expiresAt.get(key);
        // A refetch is considered when no expiry is stored, the expiry has passed, or nothing is
        // cached. The 5-second expiry is set before the in-flight check, so repeat calls inside
        // that window that already have a cached bitmap do not fetch.
        if (expire == null || expire <= now || cached == null) {
            expiresAt.put(key, now + 5000L);
            if (inFlight.putIfAbsent(key, true) == null) {
                Context app = c.getApplicationContext();
                executor.execute(new AvatarFetchTask(app, callsign, key, iv, 1));
            }
        }
    }

    public static void loadCallPhoto(Context c, ImageView iv, String rawCallsign) {
        if (c == null) return;
        String callsign = AvatarLoader.normalizeCallsign(rawCallsign);
        if (callsign.isEmpty()) return;
        String key = "photo:call:" + callsign.toUpperCase(Locale.ROOT);
        iv.setTag(key);
        Bitmap cached = (Bitmap) bitmapCache.get(key);
        if (cached != null) {
            iv.setImageBitmap(cached);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Unlike loadCallAvatar there is no expiry window here: a fetch starts whenever none is in
        // flight for the key, even if a bitmap is already cached.
        if (inFlight.putIfAbsent(key, true) == null) {
            Context app = c.getApplicationContext();
            executor.execute(new AvatarFetchTask(app, callsign, key, iv, 0));
        }
    }

    public static void clearNickCache(String rawNick) {
        String nick = rawNick == null ? "" : rawNick.trim();
        if (nick.isEmpty()) return;
        // Nick keys are lower-cased while callsign keys are upper-cased. The nick "ab12" clears
        // "nick:ab12", "photo:nick:ab12", "call:AB12" and "photo:call:AB12".
        String key = "nick:" + nick.toLowerCase(Locale.ROOT);
        AvatarLoader.removeCached(key);
        AvatarLoader.removeCached("photo:" + key);
        String callsign = AvatarLoader.normalizeCallsign(nick);
        if (!callsign.isEmpty()) {
            AvatarLoader.removeCached("call:" + callsign.toUpperCase(Locale.ROOT));
            AvatarLoader.removeCached("photo:call:" + callsign.toUpperCase(Locale.ROOT));
        }
    }

    public static String normalizeCallsign(String rawCallsign) {
        if (rawCallsign == null) {
            return "";
        }
        String value = rawCallsign.trim().toUpperCase(Locale.ROOT);
        if (value.isEmpty()) {
            return "";
        }
        // With a " - " separator only the part before it is kept, so " ab1cd - x " becomes
        // "AB1CD". Without that separator, any space rejects the value.
        int nickSeparator = value.indexOf(" - ");
        if (nickSeparator > 0) {
            value = value.substring(0, nickSeparator).trim();
        } else if (value.indexOf(32) >= 0) {
            return "";
        }
        // The result must be 2 to 32 characters drawn from A–Z, 0–9, '.', '-', '_' and '/'.
        // Anything else, including a space left before the separator, yields the empty string.
        if (value.length() < 2 || value.length() > 32) {
            return "";
        }
        int i = 0;
        while (i < value.length()) {
            char ch = value.charAt(i);
            if (!(ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9' || ch == '.' || ch == '-' || ch == '_' || ch == '/')) {
                return "";
            }
            ++i;
        }
        return value;
    }

    public static void removeCached(String key) {
        bitmapCache.remove(key);
        expiresAt.remove(key);
        loadedAt.remove(key);
        scaledCache.remove(key);
        tagCache.remove(key);
        // Dropping the in-flight mark lets the next load for this key start a new fetch.
        inFlight.remove(key);
    }

    public static Bitmap applyCircleCrop(Bitmap src) {
        // Takes the centred square: a 200×100 source gives size 100 at x = 50, y = 0.
        int size = Math.min(src.getWidth(), src.getHeight());
        int x = (src.getWidth() - size) / 2;
        int y = (src.getHeight() - size) / 2;
        Bitmap cropped = Bitmap.createBitmap(src, x, y, size, size);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(3);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = (float)size / 2.0f;
        // Drawing the circle with the bitmap shader fills only the pixels inside the circle, so
        // the new ARGB_8888 output stays transparent outside it.
        canvas.drawCircle(r, r, r, paint);
        // Bitmap.createBitmap can return src itself when the square covers the whole bitmap, so
        // only a distinct copy is recycled.
        if (cropped != src) {
            cropped.recycle();
        }
        return output;
    }

    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection)new URL(url).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(7000);
            con.setRequestProperty("Accept", "image/*");
            con.setUseCaches(true);
            // Any status outside 200–299, any exception, or an undecodable body gives null. The
            // connection is disconnected in every case.
            if (con.getResponseCode() < 200 || con.getResponseCode() >= 300) {
                return null;
            }
            try (InputStream in = con.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        }
        catch (Exception e) {
            return null;
        }
        finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
