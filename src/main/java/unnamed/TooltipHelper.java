/*
 * Static pass-through that sets a view's tooltip text.
 */
package unnamed;

import android.view.View;

public abstract class TooltipHelper {

    public static void setTooltipText(final View view, final CharSequence tooltipText) {
        view.setTooltipText(tooltipText);
    }
}
