/*
 * A radio button that can tint its button from theme colors. The first time it is needed, a
 * four-state ColorStateList is built from theme attributes and then cached on the view.
 * setUseMaterialThemeColors applies or clears the tint, and onAttachedToWindow re-applies it when
 * the flag is set but no tint is present.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.latimjong.tt5.R;

public final class MaterialCheckBox extends AppCompatRadioButton {

    public static final int[][] STATE_LIST;
    public ColorStateList materialTintList;
    public boolean useMaterialThemeColors;

    static {
        // Each row pairs with the color at the same index in the tint list. A negative attribute
        // means that state is absent, and ColorStateList uses the first row that matches, so the
        // order matters.
        STATE_LIST = new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
        };
    }

    public MaterialCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built only once, so later calls return the cached list even if the theme attributes
        // would now resolve differently.
        if (this.materialTintList == null) {
            int[] colors = new int[4];
            int activated = SibarugaUtils.requireThemeAttrInt(this, R.attr.colorControlActivated);
            int onSurface = SibarugaUtils.requireThemeAttrInt(this, R.attr.colorOnSurface);
            int surface = SibarugaUtils.requireThemeAttrInt(this, R.attr.colorSurface);
            
            // Enabled and checked uses colorControlActivated at 1.0. Unchecked and disabled states
            // use colorOnSurface at 0.54 or 0.38, and each of these is also given colorSurface.
            colors[0] = SibarugaUtils.withAlphaScale(1.0f, surface, activated);
            colors[1] = SibarugaUtils.withAlphaScale(0.54f, surface, onSurface);
            colors[2] = SibarugaUtils.withAlphaScale(0.38f, surface, onSurface);
            colors[3] = SibarugaUtils.withAlphaScale(0.38f, surface, onSurface);
            
            this.materialTintList = new ColorStateList(STATE_LIST, colors);
        }
        return this.materialTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An existing button tint is left alone, so a tint set by other code survives attachment.
        if (this.useMaterialThemeColors && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            setButtonTintList(getMaterialThemeColorsTintList());
        } else {
            // Clearing the tint drops it from the button but keeps the cached list for later
            // reuse.
            setButtonTintList(null);
        }
    }
}
