/*
 * Abstract base for measuring and shifting child views along one axis of a layout; subclasses
 * supply the decorated positions, sizes, paddings, mode and child offsetting.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

public abstract class LayoutAxisHelper {
    public int cachedValue;
    public final Object scratch;
    public final Object owner;

    // Bound to a layout host; the cached value starts unset.
    public LayoutAxisHelper(LayoutHost owner) {
        // Integer.MIN_VALUE is the unset marker for hosts built with this constructor.
        cachedValue = Integer.MIN_VALUE;
        scratch = new Rect();
        this.owner = owner;
    }

    // Orientation 0 or 1; anything else is rejected.
    public static LayoutAxisHelper create(LayoutHost host, int orientation) {
        if (orientation != 0) {
            if (orientation == 1) {
                // Each call builds a new OrientedAxisHelper, which receives the orientation; 0 and
                // 1 are the only values that reach a constructor.
                return new OrientedAxisHelper(host, 1);
            }
            // Null is returned only if Checks.fail returns normally.
            Checks.fail("invalid orientation");
            return null;
        }
        return new OrientedAxisHelper(host, 0);
    }

    /**
     * The GroupHost form starts cachedValue at 0 and uses a GroupState as scratch instead of a
     * Rect, so code that casts scratch must know which constructor built the instance.
     */
    public LayoutAxisHelper(GroupHost owner) {
        cachedValue = 0;
        scratch = new GroupState();
        this.owner = owner;
    }

    public abstract int getDecoratedStart(View view);

    public abstract int getDecoratedEnd(View view);

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getEnd();

    public abstract int getEndAfterPadding();

    public abstract int getEndPadding();

    public abstract int getMode();

    public abstract int getStartAfterPadding();

    public abstract int getStartPadding();

    public abstract int getTotalSpace();

    public abstract int getDecoratedEndWithMargins(View view);

    public abstract int getDecoratedStartWithMargins(View view);

    public abstract void offsetChildren(int amount);
}
