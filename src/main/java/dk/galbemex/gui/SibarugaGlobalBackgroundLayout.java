/*
 * Shows a downloaded background image or animated GIF behind the layout's children, with dimming,
 * zoom and pan applied, and falls back to the bundled drawable when no guest token is stored.
 * Attaching registers for changes to the "sibaruga_backend" preferences, creates a single-thread
 * executor and requests a load; a change to "guest_token" requests again. Loading runs off the
 * main thread, and fetchBytes is the static download helper. dispatchDraw reads backgroundMovie or
 * backgroundBitmap, plus the settings that applySettings clamps and stores, through computeScale
 * and computeOffset. Detaching stops the executor and releases the image.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.latimjong.tt5.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BackgroundLoadTask;
import unnamed.RunnableTask;
import unnamed.ImageOptions;

public class SibarugaGlobalBackgroundLayout extends LinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Bound to the main looper, so refreshTask always runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by both draw paths; its alpha is set before each image draw and put back to 255
     * after.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Null or shut down while detached; requestBackground does nothing in that state.
     */
    public ExecutorService backgroundExecutor;
    public Bitmap backgroundBitmap;
    public Movie backgroundMovie;
    public boolean attached;
    /**
     * Set back to -1 by resetBackground when no token is stored.
     */
    public int loadedId = -1;
    public long movieStartTime;
    /**
     * The field starts at 55, but resetBackground sets it to 0 and applySettings keeps it within
     * 0..90.
     */
    public int dimPercent = 55;
    public int scalePercent = 100;
    public int offsetX = 50;
    public int offsetY = 50;
    public String fitMode = "cover";

    /**
     * Removed before each new post so at most one copy is pending, and cancelled on detach.
     */
    public final RunnableTask refreshTask = new RunnableTask(14, this);

    public SibarugaGlobalBackgroundLayout(Context context) {
        super(context);
        // ViewGroups skip their own drawing by default; clearing the flag keeps this view drawn.
        setWillNotDraw(false);
        setBackgroundResource(R.drawable.sibaruga_main_bg);
    }

    public SibarugaGlobalBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundResource(R.drawable.sibaruga_main_bg);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        getContext().getSharedPreferences(
                "sibaruga_backend",
                Context.MODE_PRIVATE
        ).registerOnSharedPreferenceChangeListener(this);

        // A detach shuts the executor down, so a re-attached view needs a new one before
        // requestBackground can queue work.
        if (backgroundExecutor == null || backgroundExecutor.isShutdown()) {
            backgroundExecutor = Executors.newSingleThreadExecutor();
        }

        attached = true;
        // Cancels any pending refresh so the 10-second delay restarts from this request.
        handler.removeCallbacks(refreshTask);
        requestBackground();
        if (attached) {
            handler.postDelayed(refreshTask, 10000L);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        getContext().getSharedPreferences(
                "sibaruga_backend",
                Context.MODE_PRIVATE
        ).unregisterOnSharedPreferenceChangeListener(this);

        attached = false;
        handler.removeCallbacks(refreshTask);
        if (backgroundExecutor != null) {
            // shutdownNow interrupts a download that is still running instead of waiting for it.
            backgroundExecutor.shutdownNow();
            backgroundExecutor = null;
        }
        // Frees the native pixel memory now rather than waiting for garbage collection.
        recycleBitmap();
        backgroundMovie = null;
        movieStartTime = 0L;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only a token change triggers a reload; other keys in the same file are ignored.
        if ("guest_token".equals(key)) {
            handler.removeCallbacks(refreshTask);
            requestBackground();
            if (attached) {
                handler.postDelayed(refreshTask, 10000L);
            }
        }
    }

    public final void requestBackground() {
        if (backgroundExecutor == null || backgroundExecutor.isShutdown()) {
            return;
        }

        final SharedPreferences prefs = getContext().getSharedPreferences(
                "sibaruga_backend",
                Context.MODE_PRIVATE
        );
        // The empty default and trim make a missing, empty or whitespace-only token all count as
        // no token.
        final String token = prefs.getString("guest_token", "").trim();

        if (token.isEmpty()) {
            // With no token the custom image and settings are dropped and the bundled drawable
            // returns.
            resetBackground();
            return;
        }

        // The load runs on the single background thread, so requests are handled one at a time in
        // the order they were made.
        backgroundExecutor.execute(new BackgroundLoadTask(this, 17, token));
    }

    /**
     * Returns the whole body, or null when the connection fails, the body goes over 8 MiB, or
     * anything throws; an error status makes getInputStream throw, which also ends in null.
     */
    public static byte[] fetchBytes(String url) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(true);

            try (InputStream input = connection.getInputStream();
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                int total = 0;
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // The running total is checked before each write, so the buffer never holds
                    // more than the limit.
                    total += read;
                    // Give up on downloads larger than 8 MiB
                    if (total > 8_388_608) {
                        return null;
                    }
                    output.write(buffer, 0, read);
                }
                return output.toByteArray();
            }
        } catch (Exception ignored) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Also called when no token is stored; it clears the image and restores the default look.
     */
    public final void resetBackground() {
        loadedId = -1;
        // Zero dim, unlike the field's starting value of 55.
        dimPercent = 0;
        scalePercent = 100;
        offsetX = 50;
        offsetY = 50;
        fitMode = "cover";
        recycleBitmap();
        backgroundMovie = null;
        movieStartTime = 0L;
        setBackgroundResource(R.drawable.sibaruga_main_bg);
        invalidate();
    }

    /**
     * Clears the field before recycling so the draw code never sees a recycled bitmap in
     * backgroundBitmap.
     */
    public final void recycleBitmap() {
        final Bitmap bitmap = backgroundBitmap;
        backgroundBitmap = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        boolean drewMovie = false;

        if (viewWidth > 0 && viewHeight > 0) {
            final float vw = viewWidth;
            final float vh = viewHeight;
            final Movie movie = backgroundMovie;

            if (movie != null && movie.width() > 0 && movie.height() > 0) {
                // A GIF reporting no duration is played as one second long.
                final int duration = movie.duration() > 0 ? movie.duration() : 1000;
                // Elapsed time since movieStartTime wraps around the duration: 2500 ms elapsed
                // with a 1000 ms duration gives frame time 500.
                final int relativeTime = duration > 0
                        ? (int) (Math.max(0L, SystemClock.uptimeMillis() - movieStartTime) % duration)
                        : 0;

                movie.setTime(relativeTime);

                final float scale = computeScale(vw, vh, movie.width(), movie.height());
                final float drawWidth = movie.width() * scale;
                final float drawHeight = movie.height() * scale;
                final float left = computeOffset(vw, drawWidth, offsetX);
                final float top = computeOffset(vh, drawHeight, offsetY);

                // Black fill covers the default drawable wherever the scaled image leaves gaps,
                // and it is what the dimmed image fades toward.
                canvas.drawColor(0xFF000000);

                // Alpha is 255 × (100 − dim) / 100, never below 26: dim 55 gives 114.75, rounded
                // to 115; dim 90 gives 25.5, rounded to 26.
                final int imageAlpha = Math.max(
                        26,
                        Math.min(255, Math.round(((100 - dimPercent) * 255f) / 100f))
                );
                paint.setAlpha(imageAlpha);

                // Movie.draw takes only a position, so scale is applied through the canvas and
                // undone afterwards.
                final int saveCount = canvas.save();
                canvas.translate(left, top);
                canvas.scale(scale, scale);
                movie.draw(canvas, 0f, 0f, paint);
                canvas.restoreToCount(saveCount);

                paint.setAlpha(255);
                drewMovie = true;
            } else if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                final Bitmap bitmap = backgroundBitmap;
                final float scale = computeScale(vw, vh, bitmap.getWidth(), bitmap.getHeight());
                final float drawWidth = bitmap.getWidth() * scale;
                final float drawHeight = bitmap.getHeight() * scale;
                final float left = computeOffset(vw, drawWidth, offsetX);
                final float top = computeOffset(vh, drawHeight, offsetY);

                canvas.drawColor(0xFF000000);

                final int imageAlpha = Math.max(
                        26,
                        Math.min(255, Math.round(((100 - dimPercent) * 255f) / 100f))
                );
                paint.setAlpha(imageAlpha);

                // The full source rectangle is stretched into the scaled and offset destination,
                // which may extend past the view edges.
                canvas.drawBitmap(
                        bitmap,
                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new RectF(left, top, left + drawWidth, top + drawHeight),
                        paint
                );

                paint.setAlpha(255);
            }
        }

        // Children are drawn after the background so they sit on top of it.
        super.dispatchDraw(canvas);

        // Keep animating the movie while visible
        if (drewMovie && isAttachedToWindow() && getWindowVisibility() == VISIBLE) {
            // About 15 frames per second while a movie is showing and the window is visible; with
            // a still bitmap nothing is redrawn.
            postInvalidateDelayed(66L);
        }
    }

    /**
     * With a 1080×1920 view and a 1000×1000 image, "cover" takes the larger ratio, 1.92, and
     * "contain" the smaller, 1.08, each multiplied by scalePercent / 100.
     */
    public final float computeScale(float vw, float vh, float bitmapWidth, float bitmapHeight) {
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            // A zero-size source would divide by zero, so it is drawn unscaled.
            return 1f;
        }

        final float scaleX = vw / bitmapWidth;
        final float scaleY = vh / bitmapHeight;

        return "contain".equals(fitMode)
                ? Math.min(scaleX, scaleY) * (scalePercent / 100f)
                : Math.max(scaleX, scaleY) * (scalePercent / 100f);
    }

    // Centers an image that fits, otherwise shifts it by the given percentage of the overflow
    public static float computeOffset(float viewSize, float imageSize, int percent) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) * 0.5f;
        }

        // With a 1080 px view, a 1920 px image and 50 percent, the overflow is 840 and left
        // becomes −420; 0 aligns the image's start edge and 100 its end edge.
        return percent / 100f * -(imageSize - viewSize);
    }

    /**
     * Returns true only when a stored value actually changes, so callers can skip a redraw when
     * nothing changed; a null input changes nothing.
     */
    public final boolean applySettings(ImageOptions options) {
        if (options == null) {
            return false;
        }

        // Out-of-range inputs are clamped: dim 120 becomes 90, scale 50 becomes 100, offset −10
        // becomes 0.
        final int nextDim = Math.max(0, Math.min(90, options.dimPercent));
        final int nextScale = Math.max(100, Math.min(200, options.scale));
        final int nextX = Math.max(0, Math.min(100, options.offsetX));
        final int nextY = Math.max(0, Math.min(100, options.offsetY));
        // Any scale type other than "contain", including null, is treated as "cover".
        final String nextFit = "contain".equals(options.scaleType) ? "contain" : "cover";

        final boolean changed = nextDim != dimPercent
                || nextScale != scalePercent
                || nextX != offsetX
                || nextY != offsetY
                || !nextFit.equals(fitMode);

        dimPercent = nextDim;
        scalePercent = nextScale;
        offsetX = nextX;
        offsetY = nextY;
        fitMode = nextFit;

        return changed;
    }
}
