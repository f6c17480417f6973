/*
 * Applies image tint settings to an ImageView from XML attributes and pushes tint onto its
 * drawable. loadFromAttributes reads the styleable array and loads a fallback drawable from a
 * resource id when the view has none. It then sets the tint list and mode, refreshing the drawable
 * on API 21. applySupportImageTint tints the current drawable. On API 21 it copies the view's own
 * tint into compatTintInfo and prefers that. Otherwise it falls back to tintInfo when that is set.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class ImageViewHelper {
    public final ImageView view;
    /**
     * Tint used by applySupportImageTint when the API 21 path does not apply. If it is null, that
     * path applies no tint.
     */
    public TintState tintInfo;
    public int tintLevel = 0;
    /**
     * Scratch state for the API 21 path. It is created on first use and reset on every call.
     */
    public TintState compatTintInfo;

    public ImageViewHelper(ImageView viewIn) {
        this.view = viewIn;
    }

    public final void applySupportImageTint() {
        ImageView view = this.view;
        Drawable d = view.getDrawable();
        if (d != null) {
            TintModeConverter.prepare(d);
        }
        if (d == null) return;
        // This condition holds on API 21 only.
        if (Build.VERSION.SDK_INT <= 21 && Build.VERSION.SDK_INT == 21) {
            TintState tintInfo = this.compatTintInfo;
            if (tintInfo == null) {
                tintInfo = new TintState();
                this.compatTintInfo = tintInfo;
            }
            // The state is cleared before reading, so a tint removed from the view since the last
            // call is not applied again.
            tintInfo.tintList = null;
            tintInfo.hasTintList = false;
            tintInfo.tintMode = null;
            tintInfo.hasTintMode = false;
            ColorStateList colorStateList = view.getImageTintList();
            if (colorStateList != null) {
                tintInfo.hasTintList = true;
                tintInfo.tintList = colorStateList;
            }
            PorterDuff.Mode mode = view.getImageTintMode();
            if (mode != null) {
                tintInfo.hasTintMode = true;
                tintInfo.tintMode = mode;
            }
            // If the view has neither a tint list nor a mode, control falls through to tintInfo.
            if (tintInfo.hasTintList || tintInfo.hasTintMode) {
                PorterDuff.Mode defaultMode = DrawableManager.defaultTintMode;
                DrawableTinter.applyTint(d, tintInfo, view.getDrawableState());
                return;
            }
        }
        if ((tintInfo = this.tintInfo) != null) {
            PorterDuff.Mode defaultMode = DrawableManager.defaultTintMode;
            DrawableTinter.applyTint(d, tintInfo, view.getDrawableState());
        }
    }

    /**
     * n is the default style attribute. Later it is reused to hold the drawable resource id.
     */
    public final void loadFromAttributes(AttributeSet attributeSet, int n) {
        Drawable drawable2;
        ImageView view = this.view;
        Context context = view.getContext();
        int[] ATTRS = StyleableAttrs.IMAGE_VIEW;
        // The wrapper is recycled in the finally block, even if reading an attribute throws.
        TypedArrayWrapper wrapped = TypedArrayWrapper.obtain(context, attributeSet, ATTRS, n);
        TypedArray typedArray = (TypedArray)wrapped.typedArray;
        ViewAttributeHelper.saveAttributeDataForStyleable(view, view.getContext(), ATTRS, attributeSet, (TypedArray)wrapped.typedArray, n);
        try {
            // Index 1 is a drawable resource id, with -1 meaning absent. It is used only when the
            // view has no drawable yet. drawable2 ends as the existing drawable, the loaded one,
            // or null.
            if (((Drawable)(drawable2 = view.getDrawable())) == null && (n = typedArray.getResourceId(1, -1)) != -1 && (drawable2 = ChangeEvent.loadDrawable(view.getContext(), n)) != null) {
                view.setImageDrawable((Drawable)drawable2);
            }
            if (drawable2 != null) {
                TintModeConverter.prepare((Drawable)drawable2);
            }
            if (typedArray.hasValue(2)) {
                view.setImageTintList(wrapped.getColorStateList(2));
                // On API 21, after a tint list is set, the drawable's state is synced to the
                // view's and the drawable is set on the view again.
                if (Build.VERSION.SDK_INT == 21 && (drawable2 = view.getDrawable()) != null && view.getImageTintList() != null) {
                    if (drawable2.isStateful()) {
                        drawable2.setState(view.getDrawableState());
                    }
                    view.setImageDrawable(drawable2);
                }
            }
            if (typedArray.hasValue(3)) {
                // Index 3 holds the tint mode as an int, read as -1 when missing, and null is
                // passed as the converter's default.
                view.setImageTintMode(TintModeConverter.parse(typedArray.getInt(3, -1), null));
                // Like the tint-list refresh, this also requires a tint list, so a mode without a
                // list triggers no refresh.
                if (Build.VERSION.SDK_INT == 21 && (drawable2 = view.getDrawable()) != null && view.getImageTintList() != null) {
                    if (drawable2.isStateful()) {
                        drawable2.setState(view.getDrawableState());
                    }
                    view.setImageDrawable(drawable2);
                }
            }
            return;
        }
        finally {
            wrapped.recycle();
        }
    }
}
