/*
 * Holds process-wide static caches for channel images, channel codes and per-channel text, backed
 * by the app's "sibaruga_backend" shared preferences. Entries are keyed by channelKey, which
 * combines a numeric ID with the trimmed, lower-cased channel path. resolveChannelCode copies
 * valid codes from preferences into channelCodes, and compareChannels then reads them to order
 * channels. loadChannelImage shows a memory-cached bitmap or a placeholder at once. It then
 * throttles and de-duplicates network loads before handing them to a four-thread executor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import dk.galbemex.Channel;

import java.util.concurrent.ConcurrentHashMap;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ChannelImageCache {
    public static final ExecutorService ioExecutor = Executors.newFixedThreadPool(4);

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final ConcurrentHashMap<String, Bitmap>  bitmapCache      = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, String>  channelNames     = new ConcurrentHashMap<>();

    /**
     * Stores, per key, the earliest time in milliseconds at which loadChannelImage may queue
     * another load.
     */
    public static final ConcurrentHashMap<String, Long>    requestExpiry    = new ConcurrentHashMap<>();
    /**
     * Holds the keys for which loadChannelImage has queued a load; its putIfAbsent check is what
     * stops a second task for the same key.
     */
    public static final ConcurrentHashMap<String, Boolean> pendingRequests  = new ConcurrentHashMap<>();
    /**
     * Maps channel ID to code; resolveChannelCode writes only codes that match CH followed by 3 to
     * 6 digits.
     */
    public static final ConcurrentHashMap<Integer, String> channelCodes     = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<String, String> savedChannelNames = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<String, String> channelImageUrls = new ConcurrentHashMap<>();

    /**
     * Trims and lower-cases the path so that " Music/Rock" and "music/rock" share one entry;
     * channelKey(7, " Music/Rock ") gives "channel:7:music/rock". Shown callers pass either a
     * server ID or a channel ID as the number.
     */
    public static String channelKey(int chanid, String path) {
        return "channel:" + chanid + ":" +
                path.trim().toLowerCase(Locale.ROOT);
    }

    public static void setPlaceholder(ImageView iv, int placeholderRes) {
        if (iv == null) return;

        // Avatar views reset themselves; plain views also go back to FIT_CENTER, because loaded
        // bitmaps switch them to CENTER_CROP.
        if (iv instanceof ChannelAvatarView) {
            ((ChannelAvatarView) iv).resetToResource(placeholderRes);
            return;
        }

        iv.setImageResource(placeholderRes);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public static boolean hasChannelName(int chanid, android.content.Context ctx, String path) {
        if (chanid <= 0 || path.trim().isEmpty()) return false;
        String k = channelKey(chanid, path);
        // Checks memory first and then the stored preference, without copying a found preference
        // value into memory.
        if (savedChannelNames.containsKey(k)) return true;
        if (ctx == null) return false;
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
        return prefs.contains("channel_name:" + k);
    }

    public static String getChannelCode(int chanid) {
        String code = channelCodes.get(chanid);
        // Uses "CH---" in place of a missing or blank code.
        return code == null || code.trim().isEmpty() ? "CH---" : code;
    }

    public static String resolveChannelCode(android.content.Context ctx, int servid, int chanid, String path) {
        // Without a context, server or path the preferences cannot be read, so only an in-memory
        // code is used, and only if it still matches the pattern.
        if (ctx == null || servid <= 0 || path == null || path.trim().isEmpty()) {
            String code = channelCodes.get(chanid);
            return code != null && code.matches("CH[0-9]{3,6}") ? code : "CH---";
        }

        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
        String code = prefs.getString("channel_no:" + channelKey(servid, path), "");
        // "CH012" and "CH123456" pass this check; "CH12" and "ch012" do not.
        if (code != null && code.matches("CH[0-9]{3,6}")) {
            channelCodes.put(chanid, code);
            return code;
        }

        // A missing or invalid stored code also drops any earlier in-memory code, so sorting no
        // longer places the channel among coded ones.
        channelCodes.remove(chanid);
        return "CH---";
    }

    /**
     * Orders channels with a valid code before those without, then by the code's number, then by
     * code text ignoring case, then by trimmed name ignoring case. For example, CH099 sorts before
     * CH100. CH0007 sorts before CH007, because their numbers tie and '0' is below '7' at the
     * fifth character.
     */
    public static int compareChannels(Channel lhs, Channel rhs) {
        // Treats a null channel as ID 0 with an empty name.
        int lhsId = lhs == null ? 0 : lhs.nChannelID;
        int rhsId = rhs == null ? 0 : rhs.nChannelID;
        String lhsCode = channelCodes.get(lhsId);
        String rhsCode = channelCodes.get(rhsId);
        lhsCode = lhsCode != null && lhsCode.matches("CH[0-9]{3,6}") ? lhsCode : "";
        rhsCode = rhsCode != null && rhsCode.matches("CH[0-9]{3,6}") ? rhsCode : "";
        if (lhsCode.isEmpty() != rhsCode.isEmpty()) {
            return lhsCode.isEmpty() ? 1 : -1;
        }
        if (!lhsCode.isEmpty()) {
            int lhsNumber = Integer.MAX_VALUE;
            int rhsNumber = Integer.MAX_VALUE;
            try { lhsNumber = Integer.parseInt(lhsCode.substring(2)); } catch (RuntimeException ignored) {}
            try { rhsNumber = Integer.parseInt(rhsCode.substring(2)); } catch (RuntimeException ignored) {}
            int numeric = Integer.compare(lhsNumber, rhsNumber);
            if (numeric != 0) return numeric;
            int textual = lhsCode.compareToIgnoreCase(rhsCode);
            if (textual != 0) return textual;
        }
        String lhsName = lhs == null || lhs.szName == null ? "" : lhs.szName.trim();
        String rhsName = rhs == null || rhs.szName == null ? "" : rhs.szName.trim();
        return lhsName.compareToIgnoreCase(rhsName);
    }

    public static String cachedValue(android.content.Context ctx,
                                     int servid,
                                     String path,
                                     Map<String, String> memory,
                                     String preferenceKey) {
        // Returns "" unless the server ID is positive and the path is not blank.
        if (servid <= 0 || path.trim().isEmpty()) return "";
        String key = channelKey(servid, path);
        String value = memory.get(key);
        if (value != null) return value;
        if (ctx == null) return "";
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
        value = prefs.getString(preferenceKey.concat(key), "");
        value = value == null ? "" : value.trim();
        // Caches the preference result even when it is empty, so a value added to preferences
        // later is not seen until the memory entry is replaced.
        memory.put(key, value);
        return value;
    }

    /**
     * Returns null on a non-2xx status, on any exception, or when the body does not decode as an
     * image; the connection is closed in every case.
     */
    public static Bitmap downloadBitmap(String urlStr) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(7000);

            conn.setUseCaches(true);
            conn.setRequestProperty("Accept", "image/*");

            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) return null;

            try (InputStream in = conn.getInputStream()) { return BitmapFactory.decodeStream(in); }

        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public static boolean isBitmapCached(int chanid, String path) {
        if (chanid <= 0 || path.trim().isEmpty()) return false;
        Bitmap bitmap = bitmapCache.get(channelKey(chanid, path));
        // Treats a recycled bitmap as not cached.
        return bitmap != null && !bitmap.isRecycled();
    }

    public static void loadChannelImage(
            final android.content.Context ctx,
            final ImageView imageView,
            final int servid,
            final int chanid,
            final String path,
            final String item,
            final String clientdata,
            final int placeholderRes,
            final ChannelListRunnable callback
    ) {
        if (ctx == null || imageView == null
                || servid <= 0
                || path == null
                || path.trim().isEmpty()) {
            if (imageView != null) setPlaceholder(imageView, placeholderRes);
            return;
        }

        final String key = channelKey(servid, path);
        // Read before the tag is overwritten, so it tells whether this view was last bound to the
        // same key.
        final boolean alreadyBoundToSameChannel = key.equals(imageView.getTag());
        imageView.setTag(key);

        final Bitmap memoryCached = bitmapCache.get(key);
        if (memoryCached != null && !memoryCached.isRecycled()) {
            imageView.setImageBitmap(memoryCached);

            if (imageView.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } else if (!alreadyBoundToSameChannel) {
            // Reached only when this view was bound to a different key; a view already bound to
            // this key keeps whatever it shows instead of flashing the placeholder.
            setPlaceholder(imageView, placeholderRes);
        }

        long now = System.currentTimeMillis();
        Long nextAllowed = requestExpiry.get(key);

        // Limits loads to one per key per minute: a call at t=0 sets the limit to 60000 ms, so a
        // call at t=30000 returns here. This check also runs after a memory-cached bitmap was
        // shown, so a load can still be queued in that case.
        if (nextAllowed != null && nextAllowed > now) return;

        requestExpiry.put(key, now + 60000L);

        // The expiry has already been set, so a call refused here because a load is pending still
        // pushes the next allowed time forward.
        if (pendingRequests.putIfAbsent(key, Boolean.TRUE) != null) return;

        final Context app = ctx.getApplicationContext();



        ioExecutor.execute(new ChannelImageLoadTask(app, servid, chanid, path, item, clientdata, key, callback, imageView, placeholderRes));
    }

}
