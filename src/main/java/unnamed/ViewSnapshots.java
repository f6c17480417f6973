package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class ViewSnapshots {
  /**
   * Whether snapshots are recorded through a `Picture` (API 28 and up) instead of being drawn
   * directly into a `Bitmap`.
   */
  public static final boolean usesPictureRecording = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

  /**
   * Renders the view into a new ImageView laid out at the view's bounds relative to the scene root.
   */
  public static ImageView captureViewSnapshot(
      final ViewGroup sceneRoot,
      final View view,
      final View contentView
  ) {
    int left;
    int top;
    int right;
    int bottom;
    Bitmap bitmap;
    final ImageView thumbView;

    // Compute transform from container
    final Matrix transform = new Matrix();
    // Starting from the negated scroll offset places scrolled content at its visible position.
    transform.setTranslate(-contentView.getScrollX(), -contentView.getScrollY());

    // Apply window transforms to view and sceneRoot
    view.transformMatrixToGlobal(transform);
    sceneRoot.transformMatrixToLocal(transform);

    // Compute the desired size of the bitmap
    final RectF contentBounds = new RectF(0, 0, view.getWidth(), view.getHeight());
    // The rounded bounds size the thumbnail even when no bitmap gets drawn.
    transform.mapRect(contentBounds);
    left = Math.round(contentBounds.left);
    top = Math.round(contentBounds.top);
    right = Math.round(contentBounds.right);
    bottom = Math.round(contentBounds.bottom);
    thumbView = new ImageView(view.getContext());
    thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    final boolean viewAttached = view.isAttachedToWindow();
    final boolean sceneRootAttached = sceneRoot.isAttachedToWindow();
    bitmap = null;
    // When neither view is attached nothing is drawn, and an empty, sized ImageView is returned.
    if (viewAttached || sceneRootAttached) {
      ViewGroup parent;
      int parentIndex;

      if (!viewAttached) {
        // Temporarily move the detached view into the scene root's overlay so it can be drawn.
        parent = (ViewGroup) view.getParent();
        // A detached view must have a ViewGroup parent so it can be put back at the same index
        // afterwards.
        parentIndex = parent.indexOfChild(view);
        sceneRoot.getOverlay().add(view);
      } else {
        parent = null;
        parentIndex = 0;
      }
      int w = Math.round(contentBounds.width());
      int h = Math.round(contentBounds.height());
      // A zero or negative size skips drawing.
      if (w > 0 && h > 0) {
        // Limit the memory used for the bitmap to CAP
        final float MAX_IMAGE_MEM = 1024 * 1024; // max 1M pixels for thumb image
        // Views at or under 1,048,576 pixels keep scale 1. For 2048×1024 the scale is 0.5, giving
        // a 1024×512 bitmap.
        float scale = Math.min(1f, MAX_IMAGE_MEM / (w * h));
        int bitmapWidth = Math.round(w * scale);
        int bitmapHeight = Math.round(h * scale);
        // Align the bounds of the view content with the top left of the bitmap
        transform.postTranslate(-contentBounds.left, -contentBounds.top);
        // Scale down the matrix if we had gone over the MAX_IMAGE_MEM
        transform.postScale(scale, scale);
        // Render the view into a bitmap at the scaled matrix size
        if (usesPictureRecording) {
          Picture picture = new Picture();
          Canvas canvas = picture.beginRecording(bitmapWidth, bitmapHeight);
          canvas.concat(transform);
          view.draw(canvas);
          picture.endRecording();
          bitmap = Bitmap.createBitmap(picture);
        } else {
          bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          canvas.concat(transform);
          view.draw(canvas);
        }
      }
      // Move the view from the sceneroot's overlay back to its parent
      if (!viewAttached) {
        sceneRoot.getOverlay().remove(view);
        parent.addView(view, parentIndex);
      }
    }
    if (bitmap != null) {
      thumbView.setImageBitmap(bitmap);
    }
    // Set the thumbview bounds to be the scaled view rect
    thumbView.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
    thumbView.layout(left, top, right, bottom);
    return thumbView;
  }
}
