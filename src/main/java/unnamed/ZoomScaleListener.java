/*
 * Turns pinch gestures into zoom on a ZoomableImageView. onScale writes the new scale and
 * translation straight into the view's fields, then asks the view to clamp its translation,
 * rebuild its matrix and redraw, in that order.
 */
package unnamed;

import android.view.ScaleGestureDetector;

public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ZoomableImageView view;

    public ZoomScaleListener(ZoomableImageView zoomableImageView) {
        this.view = zoomableImageView;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        ZoomableImageView zoomableImageView = this.view;
        // With no image, returning false tells the detector the event was not handled, so its
        // scale factor keeps building from the previous point.
        if (zoomableImageView.image == null) {
            return false;
        }
        float oldScale = zoomableImageView.scale;
        float minScale = zoomableImageView.minScale;
        // The new scale stays between minScale and six times minScale
        float newScale = Math.max(minScale, Math.min(6.0f * minScale, scaleGestureDetector.getScaleFactor() * oldScale));
        // Example with minScale 1: at scale 2 a gesture factor of 1.5 gives 3 and an applied
        // factor of 1.5; at scale 5 it would give 7.5, is capped at 6, and the applied factor
        // becomes 1.2.
        float factor = newScale / oldScale;
        // Keep the focus point fixed on screen while zooming
        zoomableImageView.translateX = scaleGestureDetector.getFocusX() - (scaleGestureDetector.getFocusX() - zoomableImageView.translateX) * factor;
        zoomableImageView.translateY = scaleGestureDetector.getFocusY() - (scaleGestureDetector.getFocusY() - zoomableImageView.translateY) * factor;
        zoomableImageView.scale = newScale;
        // Clamping comes after the focus-based translation so the corrected offsets reach
        // updateMatrix before the view redraws.
        zoomableImageView.clampTranslation();
        zoomableImageView.updateMatrix();
        zoomableImageView.invalidate();
        return true;
    }
}
