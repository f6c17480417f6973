/*
 * Drawable whose rectangle lives in a replaceable state object, redrawn only when an edge actually
 * changes.
 */
package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public abstract class RectDrawable extends BaseShapeDrawable {

    public static final int DEFAULT_LEVEL = 0;
    public RectDrawableState state;

    /**
     * Repeated calls with the same four values leave the drawable alone and trigger no redraw.
     */
    public final void setRect(final float left, final float top, final float right, final float bottom) {
        if (left != this.state.rect.left || top != this.state.rect.top || right != this.state.rect.right || bottom != this.state.rect.bottom) {
            this.state.rect.set(left, top, right, bottom);
            this.invalidateSelf();
        }
    }

    @Override
    public final Drawable mutate() {
        // Gives this drawable its own RectDrawableState built from the current one; the parent's
        // mutate is not called.
        this.state = new RectDrawableState(this.state);
        return (Drawable)this;
    }
    
    public RectDrawable(ShapeDrawableState constantstate) {
        super(constantstate);
    }
}
