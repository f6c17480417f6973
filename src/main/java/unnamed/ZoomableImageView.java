/*
 * Keeps the photo's placement as a scale and a translation in view pixels. Each change runs
 * clampTranslation, updateMatrix and invalidate in that order, so the drawn matrix and crop() use
 * the same numbers. setImage needs the laid-out size, because the frame comes from getWidth and
 * getHeight. Touch events reach the scale detector first and pan only with one pointer while no
 * scale gesture runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The crop view of SibarugaAvatarCropActivity: the picked photo, zoomed with two fingers
 * (ZoomScaleListener) and moved with one, under a square frame; crop() cuts out what the frame
 * shows. The photo always covers the frame.
 */
public class ZoomableImageView extends View {
    /** The picked photo, loaded once the view is laid out (SibarugaAvatarCropActivity.onLayoutReady). */
    public Uri pendingCrop;
    public Bitmap image;
    /**
     * scale maps photo pixels to view pixels; translateX and translateY place the photo's top-left
     * corner in the view.
     */
    public float scale = 1f, minScale = 1f, translateX, translateY;
    public final Matrix matrix = new Matrix();
    public final RectF frame = new RectF();
    public final Paint shade = new Paint(), border = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ScaleGestureDetector scaleDetector;
    public float lastX, lastY;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
        shade.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Shows a photo that just covers the frame, centred. */
    public void setImage(Bitmap bitmap) {
        image = bitmap;
        updateFrame();
        // The larger ratio makes both sides reach the frame: a 600 by 400 photo under an 800 pixel
        // frame gives max(1.33, 2) = 2, so the 400 pixel side fills it exactly.
        minScale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        scale = minScale;
        translateX = (getWidth() - bitmap.getWidth() * scale) / 2f;
        translateY = (getHeight() - bitmap.getHeight() * scale) / 2f;
        clampTranslation();
        updateMatrix();
        invalidate();
    }

    /** The square frame: four fifths of the shorter side, centred. */
    public void updateFrame() {
        float side = Math.min(getWidth(), getHeight()) * 0.8f;
        frame.set((getWidth() - side) / 2f, (getHeight() - side) / 2f, (getWidth() + side) / 2f, (getHeight() + side) / 2f);
    }

    /** Keeps the frame inside the photo. */
    public void clampTranslation() {
        if (image == null) return;
        // The photo's left edge may not pass the frame's left edge, and its right edge (translateX
        // + width * scale) may not come inside the frame's right edge. With frame 100 to 900 and a
        // 1200 pixel wide scaled photo, translateX stays within -300 to 100.
        translateX = Math.min(frame.left, Math.max(frame.right - image.getWidth() * scale, translateX));
        translateY = Math.min(frame.top, Math.max(frame.bottom - image.getHeight() * scale, translateY));
    }

    public void updateMatrix() {
        // Scale first, then translate, so a photo point p lands at p * scale + translate, the
        // mapping that clampTranslation and crop() invert.
        matrix.setScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
    }

    /** The part of the photo inside the frame. */
    public Bitmap crop() {
        // Converts the frame back to photo pixels: with frame 100 to 900, scale 2 and translateX
        // -100, side is 800 / 2 = 400 and left is (100 + 100) / 2 = 100. The clamps keep the
        // square inside the photo after rounding.
        int side = Math.max(1, Math.min(Math.round(frame.width() / scale), Math.min(image.getWidth(), image.getHeight())));
        int left = Math.max(0, Math.min(image.getWidth() - side, Math.round((frame.left - translateX) / scale)));
        int top = Math.max(0, Math.min(image.getHeight() - side, Math.round((frame.top - translateY) / scale)));
        return Bitmap.createBitmap(image, left, top, side, side);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress() && image != null) {
            translateX += event.getX() - lastX;
            translateY += event.getY() - lastY;
            clampTranslation();
            updateMatrix();
            invalidate();
        }
        // When the finger at index 0 lifts while another stays, the remaining finger is at index
        // 1, so its position is recorded; otherwise the next move would pan by the distance
        // between the two fingers.
        int i = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(i);
        lastY = event.getY(i);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) return;
        canvas.drawBitmap(image, matrix, null);
        // Four bands darken everything outside the frame without overlapping: full width above and
        // below, and left and right only between the frame's top and bottom.
        canvas.drawRect(0, 0, getWidth(), frame.top, shade);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shade);
        canvas.drawRect(frame, border);
    }
}
