/*
 * Path operation that draws a straight line to targetX, targetY, given in the operation's local
 * coordinates.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

import com.google.android.material.shape.ShapePath;

public final class LineToSegment extends ShapePath.PathOperation {
  public float targetX;
  public float targetY;

  @Override
  public final void applyToPath(Matrix matrix, Path path) {
    Matrix matrix2 = this.matrix;
    // The inverse goes into the inherited matrix, which is reused on every call. The path is
    // mapped into local space, the line is appended there, and then the path is mapped back with
    // matrix.
    matrix.invert(matrix2);
    path.transform(matrix2);
    path.lineTo(this.targetX, this.targetY);
    path.transform(matrix);
  }
}
