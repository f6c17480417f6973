/*
 * Builds a circular touch-feedback background: a white oval inset on every side, drawn under a
 * ripple tinted by the theme. The public method only delegates to the private builder.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.resources.MaterialAttributes;
import com.latimjong.tt5.R;

public abstract class RippleDrawables {

    public static Drawable createRippleBackground(Context context, int insetPx) {
        return buildRippleBackground(context, insetPx);
    }

    private static Drawable buildRippleBackground(Context context, int insetPx) {
        GradientDrawable content = new GradientDrawable();
        content.setColor(Color.WHITE);
        content.setShape(GradientDrawable.OVAL);

        // Equal insets on all four sides shrink the oval by insetPx on each edge inside the
        // drawable's bounds.
        InsetDrawable contentWithGap =
                new InsetDrawable(content, insetPx, insetPx, insetPx, insetPx);

        // Transparent is the fallback ripple color when the theme attribute cannot be resolved or
        // its color list comes back null.
        int rippleColor = Color.TRANSPARENT;
        ColorStateList rippleColorStateList = ColorStateList.valueOf(rippleColor);

        TypedValue accessibleRipple = MaterialAttributes.resolve(context, R.attr.colorControlHighlight);
        if (accessibleRipple != null) {
            ColorStateList resolved;

            // A nonzero resourceId means the attribute points to a color resource, possibly a
            // state list; otherwise data holds the raw color value.
            if (accessibleRipple.resourceId != 0) {
                resolved = AppCompatResources.getColorStateList(context, accessibleRipple.resourceId);
            } else {
                resolved = ColorStateList.valueOf(accessibleRipple.data);
            }

            if (resolved != null) {
                rippleColorStateList = resolved;
            }
        }

        // With a null mask, the ripple is bounded by the inset oval layer.
        return new RippleDrawable(rippleColorStateList, null, contentWithGap);
    }
}
