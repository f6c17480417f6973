/*
 * Shows circular profile avatars chosen by a normalized callsign, with static caches and throttle
 * maps shared by every instance. setProfileCallsign normalizes the input, shows the placeholder or
 * a cached bitmap, then calls loadProfile. loadProfile allows one fetch per callsign every 5 s,
 * applies a retry time when nothing is cached, and queues ProfileRefreshTask on a two-thread pool,
 * with pendingDownloads allowing only one queued task per callsign. invalidateCallsign clears a
 * callsign's throttle state and, through refreshViews, posts a SwitchRunnable to each live view
 * that shows that callsign or waits on a nickname. onDraw adds an animated dashed ring while
 * voiceRingActive is set.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.latimjong.tt5.R;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ProfileRefreshTask;
import androidx.appcompat.widget.AppCompatImageView;
import unnamed.AvatarLoader;
import unnamed.SwitchRunnable;

public class SibarugaProfileImageView extends AppCompatImageView {

    /**
     * Two download threads shared by all instances.
     */
    public static final ExecutorService downloadExecutor = Executors.newFixedThreadPool(2);
    /**
     * Keyed by normalized callsign.
     */
    public static final ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<String, Bitmap>();
    /**
     * add returns false when the callsign is already present, which keeps a second task for it
     * from being queued.
     */
    public static final ConcurrentHashMap.KeySetView<String, Boolean> pendingDownloads = ConcurrentHashMap.newKeySet();
    /**
     * Membership makes loadProfile skip both throttles and pass invalidated = true to the task.
     */
    public static final ConcurrentHashMap.KeySetView<String, Boolean> failedCallsigns = ConcurrentHashMap.newKeySet();
    /**
     * Time before which no fetch is started, unless a bitmap is cached or the callsign is
     * invalidated.
     */
    public static final ConcurrentHashMap<String, Long> retryAfterMap = new ConcurrentHashMap<String, Long>();
    /**
     * Earliest next fetch time; loadProfile sets it to now + 5000 ms whenever it lets a fetch
     * through.
     */
    public static final ConcurrentHashMap<String, Long> nextFetchMap = new ConcurrentHashMap<String, Long>();
    public static final ConcurrentHashMap<String, String> pendingNames = new ConcurrentHashMap<String, String>();
    public static final ConcurrentHashMap<String, String> unresolvedNames = new ConcurrentHashMap<String, String>();
    /**
     * Weak keys let views be garbage-collected. The synchronized map must be locked while it is
     * iterated, which refreshViews does.
     */
    public static final Map<SibarugaProfileImageView, Boolean> liveViews = Collections.synchronizedMap(new WeakHashMap<SibarugaProfileImageView, Boolean>());
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF ringBounds = new RectF();
    public String profileCallsign = "";
    public String pendingNickname = "";
    public boolean hasCallsign = false;
    public boolean voiceRingActive;
    public long ringStartTime;
    /**
     * Last resource passed to setImageResource; 0 falls back to man_blue in showPlaceholder.
     */
    public int placeholderResId;

    public SibarugaProfileImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        liveViews.put(this, Boolean.TRUE);
    }

    public SibarugaProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setScaleType(ScaleType.CENTER_CROP);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        liveViews.put(this, Boolean.TRUE);
    }

    /**
     * Crops the centered square of the shorter side and paints it through a shader into a circle
     * on a transparent ARGB_8888 bitmap. Example: 300x200 is cropped from x = 50 into a 200x200
     * output with radius 100. Only the intermediate crop is recycled, and only when createBitmap
     * made a new bitmap; the source stays with the caller.
     */
    public static Bitmap toCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap centered = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(centered, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        if (centered != source) centered.recycle();
        return output;
    }

    /**
     * Connects within 6 s and reads within 8 s, with caching off. HttpURLConnection throws
     * IOException from getInputStream on an error status, and decodeStream returns null for data
     * it cannot decode. The connection is closed in every case.
     */
    public static Bitmap downloadBitmap(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(6000);
        connection.setReadTimeout(8000);
        connection.setUseCaches(false);
        connection.setRequestProperty("Cache-Control", "no-cache");
        try (InputStream input = connection.getInputStream()) {
            return BitmapFactory.decodeStream(input);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Ignores input that does not normalize. Marks the callsign for a forced fetch, drops its
     * throttle and name entries and the nickname cache in AvatarLoader, then notifies live views.
     */
    public static void invalidateCallsign(String callsign) {
        String normalizedCallsign = normalizeCallsign(callsign);
        if (normalizedCallsign.isEmpty()) return;

        failedCallsigns.add(normalizedCallsign);
        retryAfterMap.remove(normalizedCallsign);
        nextFetchMap.remove(normalizedCallsign);
        pendingNames.remove(normalizedCallsign);
        unresolvedNames.remove(normalizedCallsign);
        AvatarLoader.clearNickCache(normalizedCallsign);
        refreshViews(normalizedCallsign);
    }

    /**
     * Upper-cases and trims, then keeps the part before " - ": " ab1cd - name " becomes "AB1CD".
     * Input with a space (char 32) but no separator, such as "AB1CD XY", gives "". The result must
     * be 2 to 32 characters, starting with a letter or digit, so "A" also gives "".
     */
    public static String normalizeCallsign(String callsign) {
        if (callsign == null) return "";
        String value = callsign.trim().toUpperCase(Locale.ROOT);
        if (value.isEmpty()) return "";
        // Accept "CALLSIGN - name" or a single token without spaces.
        int separator = value.indexOf(" - ");
        if (separator > 0) {
            value = value.substring(0, separator).trim();
        } else if (value.indexOf(32) >= 0) {
            return "";
        }
        if (!value.matches("[A-Z0-9][A-Z0-9._/-]{1,31}")) {
            return "";
        }
        return value;
    }

    /**
     * Posts rather than updating directly, so the SwitchRunnable runs on each view's UI thread. A
     * view waiting on a pending nickname gets it even if its callsign is different.
     */
    public static void refreshViews(String callsign) {
        synchronized (liveViews) {
            for (SibarugaProfileImageView view : liveViews.keySet()) {
                if (view == null) {
                    continue;
                }
                if (view.hasCallsign && callsign.equals(view.profileCallsign)) {
                    view.post(new SwitchRunnable(18, view));
                    continue;
                }
                if (!view.pendingNickname.isEmpty()) {
                    view.post(new SwitchRunnable(18, view));
                }
            }
        }
    }

    /**
     * Calls super so the override's placeholder recording and cache lookup are skipped.
     */
    public final void showPlaceholder() {
        if (placeholderResId != 0) {
            super.setImageResource(placeholderResId);
        } else {
            super.setImageResource(R.drawable.man_blue);
        }
    }

    public final void clearProfile() {
        profileCallsign = "";
        pendingNickname = "";
        hasCallsign = false;
        showPlaceholder();
    }

    /**
     * Shows a cached bitmap at once and may still refresh it. A fetch starts when invalidated, or
     * when the 5 s window has passed and a bitmap is cached or the retry time has passed or is
     * unset. Example: fetch at t=0, a call at t=3000 is skipped; at t=6000 with a cache a new one
     * is queued and the next is allowed from 11000. The window is reset even when the token is
     * blank or a task is already pending.
     */
    public final void loadProfile() {
        if (!pendingNickname.isEmpty() && profileCallsign.isEmpty()) {
            return;
        }
        if (!hasCallsign || profileCallsign.isEmpty()) return;

        String callsign = profileCallsign;
        boolean invalidated = failedCallsigns.contains(callsign);
        Bitmap cached = bitmapCache.get(callsign);
        if (cached != null && !cached.isRecycled()) {
            super.setImageBitmap(cached);
        }

        long now = System.currentTimeMillis();
        Long nextAllowed = nextFetchMap.get(callsign);
        if (invalidated || nextAllowed == null || nextAllowed <= now) {
            Long retryAt = retryAfterMap.get(callsign);
            if (invalidated || cached != null || retryAt == null || retryAt <= now) {
                nextFetchMap.put(callsign, now + 5000L);
                SharedPreferences prefs = getContext().getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
                String token = prefs.getString("guest_token", "");
                if (token != null && !token.trim().isEmpty() && pendingDownloads.add(callsign)) {
                    downloadExecutor.execute(new ProfileRefreshTask(this, token, callsign, invalidated));
                }
            }
        }
    }

    /**
     * Stroke is max(1.6dp, 5.5% of the shorter side); radius is half that side minus 0.7 stroke.
     * Example: 48 px at density 2 gives stroke 3.2 and radius 21.76. Phase grows by 1 every 115
     * ms, and redrawing every 42 ms continues only while the ring is active, because the early
     * return skips the repost.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!voiceRingActive || getWidth() <= 0 || getHeight() <= 0) return;

        float density = getResources().getDisplayMetrics().density;
        float centerX = getWidth() * 0.5f;
        float centerY = getHeight() * 0.5f;
        float stroke = Math.max(density * 1.6f, Math.min(getWidth(), getHeight()) * 0.055f);
        float radius = Math.min(getWidth(), getHeight()) * 0.5f - stroke * 0.70f;
        ringBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float phase = (SystemClock.uptimeMillis() - ringStartTime) / 115f;

        // Animated ring of 18 dashes whose width and color pulse with a sine wave.
        for (int index = 0; index < 18; index++) {
            float wave = (float) (0.5 + 0.5 * Math.sin(index * 0.83f + phase));
            ringPaint.setStrokeWidth(stroke * (0.78f + wave * 0.48f));
            ringPaint.setColor(wave > 0.62f ? 0xFFFFD84A : 0xFF55FFF1);
            // 18 dashes of 11.5 degrees placed every 20 degrees, starting at the top. Width ranges
            // from 0.78 to 1.26 times the stroke, and the color switches to yellow where wave
            // exceeds 0.62.
            canvas.drawArc(ringBounds, -90f + index * 20f, 11.5f, false, ringPaint);
        }
        postInvalidateDelayed(42);
    }

    /**
     * Always records resId as the placeholder. Does not draw while a nickname is pending without a
     * callsign. A cached bitmap takes precedence over the resource.
     */
    @Override
    public void setImageResource(int resId) {
        placeholderResId = resId;
        if (!pendingNickname.isEmpty() && profileCallsign.isEmpty()) {
            return;
        }

        String callsign = hasCallsign ? profileCallsign : "";
        Bitmap cached = callsign.isEmpty() ? null : bitmapCache.get(callsign);
        if (cached != null && !cached.isRecycled()) {
            super.setImageBitmap(cached);
            if (hasCallsign) post(new SwitchRunnable(18, this));
            return;
        }

        super.setImageResource(resId);
        if (hasCallsign) post(new SwitchRunnable(18, this));
    }

    /**
     * Clears any pending nickname. For the same valid callsign the current image is kept, the
     * cache re-applied and loadProfile's throttles decide about fetching. A new callsign first
     * shows the placeholder, so the previous callsign's bitmap does not stay on screen; invalid
     * input leaves hasCallsign false.
     */
    public void setProfileCallsign(String callsign) {
        String normalizedCallsign = normalizeCallsign(callsign);
        pendingNickname = "";
        if (!normalizedCallsign.isEmpty() && hasCallsign && normalizedCallsign.equals(profileCallsign)) {
            Bitmap cached = bitmapCache.get(normalizedCallsign);
            if (cached != null && !cached.isRecycled()) {
                super.setImageBitmap(cached);
            }
            loadProfile();
            return;
        }

        profileCallsign = normalizedCallsign;
        hasCallsign = !normalizedCallsign.isEmpty();
        showPlaceholder();
        loadProfile();
    }

    /**
     * Ignores the nickname and only clears the profile back to the placeholder.
     */
    @Deprecated
    public void setProfileNickname(String nickname) {
        clearProfile();
    }

    /**
     * Returns when nothing changes, so an active ring's phase is not restarted. Turning it off
     * redraws once, and onDraw then stops the loop.
     */
    public void setVoiceRingActive(boolean active) {
        if (voiceRingActive == active) return;
        voiceRingActive = active;
        if (active) ringStartTime = SystemClock.uptimeMillis();
        invalidate();
    }
}
