/*
 * Abstract drawing step that renders with a given matrix and ShadowRenderer onto a canvas; each
 * instance owns a matrix, while SCRATCH_MATRIX is one static instance shared by all.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import com.google.android.material.shadow.ShadowRenderer;

public abstract class MatrixDrawer {
    public static final Matrix SCRATCH_MATRIX = new Matrix();
    public final Matrix matrix = new Matrix();

    public abstract void draw(Matrix matrix, ShadowRenderer shadowPainter, int i, Canvas canvas);
}
