package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import dk.galbemex.gui.SibarugaPresentationLayout;

/**
 * For an edge-to-edge presentation layout: pads its inner content by the base padding plus the
 * system bar and display cutout insets, while the layout itself draws under the bars.
 */
public final class PresentationInsetsListener implements WindowInsetsListener {
    public final View inner;
    public final int left, top, right, bottom;

    public PresentationInsetsListener(View inner, int left, int top, int right, int bottom, Activity activity, SibarugaPresentationLayout layout) {
        this.inner = inner;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // type masks: 7 system bars, 128 display cutout
        Insets bars = insets.getInsets(7);
        Insets cutout = insets.getInsets(128);
        inner.setPadding(left + Math.max(bars.left, cutout.left), top + Math.max(bars.top, cutout.top),
                right + Math.max(bars.right, cutout.right), bottom + bars.bottom);
        return insets;
    }
}
