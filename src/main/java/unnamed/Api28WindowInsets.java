/*
 * Wraps a platform WindowInsets and adds display-cutout access through calls that exist from API
 * 28. Cutout data comes straight from platformInsets. Equality compares both the platform insets
 * and the root view insets.
 */
package unnamed;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class Api28WindowInsets extends WindowInsetsBase {

    public Api28WindowInsets(WindowInsetsCompat windowInsetsCompat,
            WindowInsets windowInsets) {
        super(windowInsetsCompat, windowInsets);
    }

    @Override
    public WindowInsetsCompat consumeDisplayCutout() {
        // The platform insets consume the cutout, and the new platform object is passed to
        // WindowInsetsCompat.g with null.
        return WindowInsetsCompat.g(platformInsets.consumeDisplayCutout(), null);
    }

    @Override
    public DisplayCutoutCompat getDisplayCutout() {
        DisplayCutout displayCutout = platformInsets.getDisplayCutout();
        // A window with no cutout yields null rather than an empty wrapper.
        if (displayCutout == null) {
            return null;
        }
        return new DisplayCutoutCompat(displayCutout);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Api28WindowInsets)) return false;
        Api28WindowInsets that = (Api28WindowInsets) o;
        return Objects.equals(platformInsets, that.platformInsets) && Objects.equals(rootViewInsets, that.rootViewInsets);
    }

    /**
     * Hashes platformInsets alone, which stays consistent with equals because equal objects always
     * share equal platformInsets.
     */
    @Override
    public int hashCode() {
        return platformInsets.hashCode();
    }
}
