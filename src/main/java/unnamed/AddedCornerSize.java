/*
 * A CornerSize that adds a fixed offset to another CornerSize and clamps the sum at zero. The
 * constructor folds chains of these wrappers into one, so inner is never itself an
 * AddedCornerSize. Equality and hashing use inner and offset.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;
import com.google.android.material.shape.CornerSize;

public final class AddedCornerSize implements CornerSize {
  public final float offset;
  public final CornerSize inner;

  public AddedCornerSize(float offset, CornerSize cornerSize) {
    // Flatten nested adjustments into a single offset on the innermost size
    while (cornerSize instanceof AddedCornerSize) {
      // Example: wrapping offset 2 around an AddedCornerSize of offset 3 gives one wrapper with
      // offset 5 on that wrapper's inner size.
      offset += ((AddedCornerSize) cornerSize).offset;
      cornerSize = ((AddedCornerSize) cornerSize).inner;
    }
    this.inner = cornerSize;
    this.offset = offset;
  }

  @Override
  public final float getCornerSize(RectF bounds) {
    // Example: an inner size of 10 with offset -4 gives 6, and with offset -12 the sum -2 clamps
    // to 0.
    return Math.max(0f, this.inner.getCornerSize(bounds) + this.offset);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AddedCornerSize)) {
      return false;
    }
    AddedCornerSize that = (AddedCornerSize) obj;
    return this.inner.equals(that.inner) && this.offset == that.offset;
  }

  @Override
  public final int hashCode() {
    Object[] values = {this.inner, Float.valueOf(this.offset)};
    return Arrays.hashCode(values);
  }
}
