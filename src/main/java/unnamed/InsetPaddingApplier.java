package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a view by its own base padding plus the system bar insets.
 */
public final class InsetPaddingApplier implements WindowInsetsListener {
    public final int left, top, right, bottom;

    public InsetPaddingApplier(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // type mask 7: the system bars
        Insets bars = insets.getInsets(7);
        view.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
        return insets;
    }
}
