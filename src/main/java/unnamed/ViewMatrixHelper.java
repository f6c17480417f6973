/*
 * Builds by recursion the matrix that takes points in a view's local coordinates to the
 * coordinates of an enclosing TextInputLayout.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.textfield.TextInputLayout;

public abstract class ViewMatrixHelper {
    public static final ThreadLocal matrixCache = new ThreadLocal();
    public static final ThreadLocal rectCache = new ThreadLocal();

    // Accumulates the transform from the view up to (not including) the given layout.
    public static void computeOffsetMatrix(TextInputLayout textInputLayout, View v, Matrix matrix) {
        ViewParent parent = v.getParent();
        if (parent instanceof View) {
            if (parent != textInputLayout) {
                View view = (View) parent;
                // Recursing first puts the outer ancestors' offsets leftmost in the product, and
                // each level then pre-multiplies its scroll, its position and its own matrix.
                computeOffsetMatrix(textInputLayout, view, matrix);
                matrix.preTranslate(-view.getScrollX(), -view.getScrollY());
            }
        }
        // For a view at left 10, top 20 in a parent scrolled 5 down, the net added translation is
        // (10, 15).
        matrix.preTranslate(v.getLeft(), v.getTop());
        if (!v.getMatrix().isIdentity()) {
            matrix.preConcat(v.getMatrix());
        }
    }
}
