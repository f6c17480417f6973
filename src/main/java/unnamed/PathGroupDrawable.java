/*
 * Draws a group of MatrixDrawer children in list order. The list and the matrix are kept by
 * reference, so later edits by their owner show on the next draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;
import com.google.android.material.shadow.ShadowRenderer;

// Draws each child with the stored matrix instead of the one passed in.
public final class PathGroupDrawable extends MatrixDrawer {

    public final ArrayList children;
    public final Matrix matrix2;

    public PathGroupDrawable(ArrayList children, Matrix matrix) {
        this.children = children;
        this.matrix2 = matrix;
    }

    @Override
    public final void draw(Matrix matrix, ShadowRenderer painter, int i, Canvas canvas) {
        ArrayList drawables = this.children;
        int count = drawables.size();
        for (int index = 0; index < count; index++) {
            MatrixDrawer d = (MatrixDrawer) drawables.get(index);
            // painter, i and canvas go to every child unchanged, so all children draw in one pass
            // on the same canvas.
            d.draw(this.matrix2, painter, i, canvas);
        }
    }
}
