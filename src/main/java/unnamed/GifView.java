/*
 * decode turns raw bytes into a BitmapResult, show installs that result together with
 * ImageOptions, onDraw paints it, and clear releases it. show recycles any previous bitmap before
 * storing the new one. backgroundId records the options id of the image on screen. A Movie gets a
 * software layer, and its onDraw reschedules itself about every 66 ms while the view is attached
 * and visible; a still image is drawn once per invalidate.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * Full-view background image. It draws a still Bitmap or an animated Movie on black, scaled as
 * "cover" or "contain", shifted by offset percentages and dimmed by dimPercent.
 */
public final class GifView extends View {
    /**
     * -1 means no image is installed; show sets it to the options id and clear resets it.
     */
    public int backgroundId;
    public Bitmap bitmap;
    public int bitmapHeight;
    public int bitmapWidth;
    public int dimPercent;
    public Movie movie;
    /**
     * Uptime in milliseconds when show ran; the Movie frame time is measured from this moment.
     */
    public long startTime;
    public int scalePercent = 100;
    public int offsetX = 50;
    public int offsetY = 50;
    public String scaleType = "cover";
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public GifView(Context context) {
        super(context);
        this.backgroundId = -1;
        this.dimPercent = 55;
        setBackgroundColor(Color.BLACK);
        setVisibility(View.GONE);
    }

    public static BitmapResult decode(byte[] data) {
        // Null or empty input returns null. An oversized GIF returns null without a still decode.
        // A GIF that Movie cannot decode, or that has a zero size, falls through to BitmapFactory.
        // The result is null only when both decoders fail.
        if (data != null && data.length != 0) {
            boolean isGif = isGif(data);
            if (isGif && !isGifSizeAllowed(data)) {
                return null;
            }
            if (isGif) {
                Movie movie = Movie.decodeByteArray(data, 0, data.length);
                if (movie != null && movie.width() > 0 && movie.height() > 0) {
                    return new BitmapResult(null, movie, movie.width(), movie.height());
                }
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return null;
            }
            return new BitmapResult(bitmap, null, bitmap.getWidth(), bitmap.getHeight());
        }
        return null;
    }

    // GIFs over 3 MiB or with a logical screen above 1280x1280 or 921600 pixels are rejected
    public static boolean isGifSizeAllowed(byte[] data) {
        if (!isGif(data)) {
            return true;
        }
        if (data.length > 3145728) {
            return false;
        }
        // Width and height are 16-bit little-endian values at bytes 6 to 9; isGif already
        // guarantees at least 10 bytes. For example 1280x720 is 921600 pixels and passes, while
        // 1280x800 is 1024000 and is rejected.
        int width = (data[6] & 255) | ((data[7] & 255) << 8);
        int height = (data[8] & 255) | ((data[9] & 255) << 8);
        return width > 0 && height > 0 && width <= 1280 && height <= 1280 && ((long) width) * ((long) height) <= 921600;
    }

    // Checks for the "GIF87a" or "GIF89a" signature
    public static boolean isGif(byte[] data) {
        byte version;
        // The 10-byte minimum lets isGifSizeAllowed read the size fields without going past the
        // end of the array.
        if (data != null && data.length >= 10 && data[0] == 71 && data[1] == 73 && data[2] == 70 && data[3] == 56 && ((version = data[4]) == 55 || version == 57)) {
            return data[5] == 97;
        }
        return false;
    }

    public final void applyOptions(ImageOptions imageOptions) {
        // Values are clamped: dimPercent to 0-90, scalePercent to 100-200 and offsets to 0-100.
        // Any scaleType other than "contain" becomes "cover".
        this.dimPercent = Math.max(0, Math.min(90, imageOptions.dimPercent));
        this.scalePercent = Math.max(100, Math.min(200, imageOptions.scale));
        this.offsetX = Math.max(0, Math.min(100, imageOptions.offsetX));
        this.offsetY = Math.max(0, Math.min(100, imageOptions.offsetY));
        this.scaleType = !"contain".equals(imageOptions.scaleType) ? "cover" : "contain";
    }

    public final void clear() {
        this.backgroundId = -1;
        this.movie = null;
        this.bitmapWidth = 0;
        this.bitmapHeight = 0;
        this.startTime = 0L;
        // The field is nulled before the old bitmap is recycled, so onDraw never finds a recycled
        // bitmap in this.bitmap.
        Bitmap bitmap = this.bitmap;
        this.bitmap = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        setLayerType(View.LAYER_TYPE_NONE, null);
        setVisibility(View.GONE);
        invalidate();
    }

    public final boolean hasImage() {
        Bitmap bitmap = this.bitmap;
        // A recycled bitmap counts as no image, while any non-null Movie counts as one.
        return (bitmap != null && !bitmap.isRecycled()) || this.movie != null;
    }

    public final void show(ImageOptions imageOptions, BitmapResult bitmapResult) {
        // Null options leave the current image and settings unchanged.
        if (imageOptions == null) {
            return;
        }
        Movie movie = (Movie) bitmapResult.movie;
        // The old bitmap is detached and recycled before the new one is stored.
        Bitmap bitmap = this.bitmap;
        this.bitmap = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        this.bitmap = (Bitmap) bitmapResult.bitmap;
        this.movie = movie;
        this.bitmapWidth = bitmapResult.width;
        this.bitmapHeight = bitmapResult.height;
        this.startTime = SystemClock.uptimeMillis();
        this.backgroundId = imageOptions.id;
        applyOptions(imageOptions);
        setLayerType(movie != null ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_NONE, null);
        setVisibility(View.VISIBLE);
        invalidate();
    }

    public int getBackgroundId() {
        return this.backgroundId;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float scale;
        super.onDraw(canvas);
        if (getWidth() > 0 && getHeight() > 0 && this.bitmapWidth > 0 && this.bitmapHeight > 0) {
            float width = getWidth();
            float height = getHeight();
            int imageWidth = this.bitmapWidth;
            int imageHeight = this.bitmapHeight;
            if (imageWidth > 0 && imageHeight > 0) {
                // Cover takes the larger axis ratio and contain the smaller, then scalePercent
                // multiplies it. For a 1080x1920 view and a 1000x1000 image the ratios are 1.08
                // and 1.92, so cover gives 1.92, contain gives 1.08, and cover at 150 percent
                // gives 2.88.
                float fitScale = width / imageWidth;
                float heightScale = height / imageHeight;
                if ("contain".equals(this.scaleType)) {
                    fitScale = Math.min(fitScale, heightScale);
                } else {
                    fitScale = Math.max(fitScale, heightScale);
                }
                scale = (this.scalePercent / 100.0f) * fitScale;
            } else {
                scale = 1.0f;
            }
            float scaledWidth = this.bitmapWidth * scale;
            float scaledHeight = this.bitmapHeight * scale;
            float left;
            // An axis that fits is centred, and an axis that overflows is shifted by its offset
            // percentage of the overflow. For cover at 1.92 the image is 1920 wide in a 1080 view,
            // so offsetX 50 gives left = -(840 * 0.5) = -420; its height of 1920 matches the view,
            // so top is 0.
            if (scaledWidth <= width) {
                left = ((width - scaledWidth) * 0.5f) + 0.0f;
            } else {
                left = -((scaledWidth - width) * (this.offsetX / 100.0f));
            }
            float top = 0.0f;
            if (scaledHeight <= height) {
                top = ((height - scaledHeight) * 0.5f) + 0.0f;
            } else {
                top = -((scaledHeight - height) * (this.offsetY / 100.0f));
            }
            canvas.drawColor(Color.BLACK);
            // dimPercent 55 gives round(45 * 255 / 100) = 115. Alpha never drops below 26, so the
            // image always stays faintly visible.
            int alpha = Math.round(((100 - this.dimPercent) * 255.0f) / 100.0f);
            if (alpha < 26) {
                alpha = 26;
            }
            if (alpha > 255) {
                alpha = 255;
            }
            Paint paint = this.paint;
            paint.setAlpha(alpha);
            Movie movie = this.movie;
            if (movie != null) {
                int duration = movie.duration();
                // A zero or negative duration becomes 1000 ms so the modulo below never divides by
                // zero. Negative elapsed time is clamped to 0, and the frame time loops through
                // the duration.
                if (duration <= 0) {
                    duration = 1000;
                }
                long elapsed = SystemClock.uptimeMillis() - this.startTime;
                if (elapsed < 0) {
                    elapsed = 0;
                }
                this.movie.setTime((int) (elapsed % duration));
                // The clip, translation and scale are saved and restored so they apply only to the
                // Movie frame.
                int saveCount = canvas.save();
                canvas.clipRect(0, 0, getWidth(), getHeight());
                canvas.translate(left, top);
                canvas.scale(scale, scale);
                this.movie.draw(canvas, 0.0f, 0.0f, paint);
                canvas.restoreToCount(saveCount);
                // About 15 frames a second; the loop stops by itself once the view is detached or
                // hidden, because no further redraw is posted.
                if (isAttachedToWindow() && getVisibility() == View.VISIBLE && getWindowVisibility() == View.VISIBLE) {
                    postInvalidateDelayed(66L);
                }
            } else {
                Bitmap bitmap = this.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    RectF dst = new RectF(left, top, scaledWidth + left, scaledHeight + top);
                    Rect src = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
                    canvas.drawBitmap(this.bitmap, src, dst, paint);
                }
            }
            // The paint alpha is reset so the shared paint starts at full opacity on the next
            // draw.
            paint.setAlpha(255);
        }
    }
}
