/*
 * Applies window insets as padding. Left and right get the larger of the system bar and cutout
 * insets. The top gets extra room for the action bar only when consumeTop is set. The bottom gets
 * the bar inset, or the larger of the bar and keyboard insets when consumeTop is set. The base
 * values from the constructor are added on each pass, so repeated inset passes do not accumulate.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a view by the system bar and display cutout insets, optionally reserving room for the
 * action bar at the top, and shifts an optional view down.
 */
public final class InsetsPaddingListener implements WindowInsetsListener {
    public final boolean consumeTop;
    public final int baseTop;
    public final Activity activity;
    public final int baseBottom;
    public final int paddingLeft;
    public final int paddingRight;
    /**
     * Optional view shifted down on each pass; null skips the shift.
     */
    public final View footer;

    public InsetsPaddingListener(boolean consumeTop,
                          int baseTop,
                          Activity activity,
                          int baseBottom,
                          int paddingLeft,
                          int paddingRight,
                          View footer) {
        this.consumeTop = consumeTop;
        this.baseTop = baseTop;
        this.activity = activity;
        this.baseBottom = baseBottom;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.footer = footer;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int bottom;
        int translation;
        WindowInsetsCompat rootWindowInsets = windowInsetsCompat;
        // type masks: 7 system bars, 128 display cutout, 8 IME
        Insets systemBars = rootWindowInsets.getInsets(7);
        Insets cutout = rootWindowInsets.getInsets(128);
        Insets ime = rootWindowInsets.getInsets(8);
        int topInset = Math.max(systemBars.top, cutout.top);
        int top = this.baseTop;
        Activity activity = this.activity;
        if (this.consumeTop) {
            TypedValue typedValue = new TypedValue();
            // Adds the larger of the top inset and the theme's actionBarSize, falling back to 56
            // dp when the theme lacks it. With a 24 px status bar and a 56 px bar, 56 is added.
            top += Math.max(topInset, activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true) ? TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics()) : CompatUtil.dpToPx(activity, 56));
        }
        int baseBottom = this.baseBottom;
        if (this.consumeTop) {
            // Lets the keyboard push content up: baseBottom 8, bar 48 and keyboard 800 give 808.
            bottom = baseBottom + Math.max(systemBars.bottom, ime.bottom);
        } else {
            bottom = baseBottom + systemBars.bottom;
        }
        view.setPadding(this.paddingLeft + Math.max(systemBars.left, cutout.left), top, this.paddingRight + Math.max(systemBars.right, cutout.right), bottom);
        View view2 = this.footer;
        if (view2 != null) {
            int footerTopInset = Math.max(systemBars.top, cutout.top);
            // Below API 35 the footer moves a fixed 10 dp; from 35 it moves by the top inset.
            if (Build.VERSION.SDK_INT < 35) {
                translation = CompatUtil.dpToPx(activity, 10);
            } else {
                translation = footerTopInset;
            }
            view2.setTranslationY((float) translation);
        }
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsetsCompat;
    }
}
