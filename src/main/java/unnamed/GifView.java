package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * Full-view background image. It draws a still Bitmap or an animated Movie on black, scaled as
 * "cover" or "contain", shifted by offset percentages and dimmed by brightness.
 */
public final class GifView extends View {
    public int backgroundId;
    public Bitmap bitmap;
    public int bitmapHeight;
    public int bitmapWidth;
    public int brightness;
    public Movie movie;
    public long startTime;
    public int scalePercent = 100;
    public int offsetX = 50;
    public int offsetY = 50;
    public String mimeType = "cover";
    public final Paint paint = new Paint(3);

    public GifView(Context context) {
        super(context);
        this.backgroundId = -1;
        this.brightness = 55;
        setBackgroundColor(-16777216);
        setVisibility(8);
    }

    /**
     * Null, empty or undecodable input returns null. A GIF over the size limits is rejected
     * outright. A GIF whose Movie fails or has zero size falls back to a still Bitmap decode.
     */
    public static BitmapResult decode(byte[] bArr) {
        if (bArr != null && bArr.length != 0) {
            boolean isGif = isGif(bArr);
            if (isGif && !isGifSizeAllowed(bArr)) {
                return null;
            }
            if (isGif) {
                Movie movieDecodeByteArray = Movie.decodeByteArray(bArr, 0, bArr.length);
                if (movieDecodeByteArray != null && movieDecodeByteArray.width() > 0 && movieDecodeByteArray.height() > 0) {
                    return new BitmapResult(null, movieDecodeByteArray, movieDecodeByteArray.width(), movieDecodeByteArray.height());
                }
            }
            Bitmap bitmapDecodeByteArray = BitmapFactory.decodeByteArray(bArr, 0, bArr.length);
            if (bitmapDecodeByteArray == null) {
                return null;
            }
            return new BitmapResult(bitmapDecodeByteArray, null, bitmapDecodeByteArray.getWidth(), bitmapDecodeByteArray.getHeight());
        }
        return null;
    }

    // GIFs over 3 MiB or with a logical screen above 1280x1280 or 921600 pixels are rejected
    public static boolean isGifSizeAllowed(byte[] bArr) {
        if (!isGif(bArr)) {
            return true;
        }
        if (bArr.length > 3145728) {
            return false;
        }
        // Bytes 6-7 hold the width and bytes 8-9 the height, both little-endian; isGif guarantees
        // at least 10 bytes. Example: 1280x720 is exactly 921600 pixels and passes, while
        // 1280x1280 fails.
        int i = (bArr[7] & 255) << 8;
        int i2 = (bArr[6] & 255) | i;
        int i3 = (bArr[8] & 255) | ((bArr[9] & 255) << 8);
        return i2 > 0 && i3 > 0 && i2 <= 1280 && i3 <= 1280 && ((long) i2) * ((long) i3) <= 921600;
    }

    // Checks for the "GIF87a" or "GIF89a" signature
    public static boolean isGif(byte[] bArr) {
        byte b;
        if (bArr != null && bArr.length >= 10 && bArr[0] == 71 && bArr[1] == 73 && bArr[2] == 70 && bArr[3] == 56 && ((b = bArr[4]) == 55 || b == 57)) {
            return bArr[5] == 97;
        }
        return false;
    }

    public final void applyOptions(ImageOptions imageOptions) {
        // Values are clamped: brightness to 0-90, scalePercent to 100-200 and offsets to 0-100.
        // Any scaleType other than "contain" becomes "cover".
        this.brightness = Math.max(0, Math.min(90, imageOptions.angle));
        this.scalePercent = Math.max(100, Math.min(200, imageOptions.scale));
        this.offsetX = Math.max(0, Math.min(100, imageOptions.quality));
        this.offsetY = Math.max(0, Math.min(100, imageOptions.opacity));
        this.mimeType = !"contain".equals(imageOptions.scaleType) ? "cover" : "contain";
    }

    public final void clear() {
        this.backgroundId = -1;
        this.movie = null;
        this.bitmapWidth = 0;
        this.bitmapHeight = 0;
        this.startTime = 0L;
        Bitmap bitmap = this.bitmap;
        this.bitmap = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        setLayerType(0, null);
        setVisibility(8);
        invalidate();
    }

    public final boolean hasImage() {
        Bitmap bitmap = this.bitmap;
        return (bitmap != null && !bitmap.isRecycled()) || this.movie != null;
    }

    /**
     * bitmapResult must be non-null. The old bitmap is recycled before the new one is taken, and a
     * software layer is used only while a Movie is shown.
     */
    public final void show(ImageOptions imageOptions, BitmapResult bitmapResult) {
        if (imageOptions == null) {
            return;
        }
        Movie movie = (Movie) bitmapResult.movie;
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
        setLayerType(movie != null ? 1 : 0, null);
        setVisibility(0);
        invalidate();
    }

    public int getBackgroundId() {
        return this.backgroundId;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float f;
        super.onDraw(canvas);
        if (getWidth() > 0 && getHeight() > 0 && this.bitmapWidth > 0 && this.bitmapHeight > 0) {
            float width = getWidth();
            float height = getHeight();
            int i = this.bitmapWidth;
            int i2 = this.bitmapHeight;
            if (i > 0 && i2 > 0) {
                float f2 = ((float) width) / ((float) i);
                float f3 = ((float) height) / ((float) i2);
                // "contain" fits the whole image inside the view; "cover" fills the view and crops
                // the overflow.
                if ("contain".equals(this.mimeType)) {
                    f2 = Math.min(f2, f3);
                } else {
                    f2 = Math.max(f2, f3);
                }
                f = (((float) this.scalePercent) / 100.0f) * f2;
            } else {
                f = 1.0f;
            }
            float f4 = ((float) this.bitmapWidth) * f;
            float f5 = ((float) this.bitmapHeight) * f;
            float f6 = this.offsetX;
            // A side that fits is centered. An overflowing side is shifted by its offset percent.
            // Example: a view 1000 wide, a scaled width of 1500 and offsetX 50 give -250.
            if (f4 <= width) {
                f6 = ((width - f4) * 0.5f) + 0.0f;
            } else {
                f6 = -((f4 - width) * (f6 / 100.0f));
            }
            int i3 = this.offsetY;
            float f7 = 0.0f;
            if (f5 <= height) {
                f7 = ((height - f5) * 0.5f) + 0.0f;
            } else {
                f7 = -((f5 - height) * (((float) i3) / 100.0f));
            }
            canvas.drawColor(-16777216);
            // Brightness 55 gives round(45 * 255 / 100) = 115. Alpha never drops below 26, so the
            // image always stays faintly visible.
            int iRound = Math.round((((float) (100 - this.brightness)) * 255.0f) / 100.0f);
            if (iRound < 26) {
                iRound = 26;
            }
            if (iRound > 255) {
                iRound = 255;
            }
            Paint paint = this.paint;
            paint.setAlpha(iRound);
            Movie movie = this.movie;
            if (movie != null) {
                int iDuration = movie.duration();
                // A zero or negative duration is treated as 1000 ms so the modulo never divides by
                // zero.
                if (iDuration <= 0) {
                    iDuration = 1000;
                }
                long jUptimeMillis = SystemClock.uptimeMillis() - this.startTime;
                if (jUptimeMillis < 0) {
                    jUptimeMillis = 0;
                }
                this.movie.setTime((int) (jUptimeMillis % ((long) iDuration)));
                int iSave = canvas.save();
                canvas.clipRect(0, 0, getWidth(), getHeight());
                canvas.translate(f6, f7);
                canvas.scale(f, f);
                this.movie.draw(canvas, 0.0f, 0.0f, paint);
                canvas.restoreToCount(iSave);
                // The next frame is scheduled about 66 ms later, and only while the view is
                // attached and visible, so hidden views stop animating.
                if (isAttachedToWindow() && getVisibility() == 0 && getWindowVisibility() == 0) {
                    postInvalidateDelayed(66L);
                }
            } else {
                Bitmap bitmap = this.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    RectF rectF = new RectF(f6, f7, f4 + f6, f5 + f7);
                    Rect rect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
                    Bitmap bitmap2 = this.bitmap;
                    canvas.drawBitmap(bitmap2, rect, rectF, paint);
                }
            }
            paint.setAlpha(255);
        }
    }
}
