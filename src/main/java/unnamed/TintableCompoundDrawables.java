package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Interface implemented by widgets that support tinting of their compound drawables.
 */
public interface TintableCompoundDrawables {
    void setSupportCompoundDrawablesTintList(ColorStateList tint);

    /**
     * The mode sets how the tint list blends with each compound drawable.
     */
    void setSupportCompoundDrawablesTintMode(PorterDuff.Mode tintMode);
}
