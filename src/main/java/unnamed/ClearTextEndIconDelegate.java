/*
 * Drives a clear-text end icon for a text input, which is wanted only while an EditText is
 * attached, it or the icon view has focus, and its text is non-empty. setUpAnimators builds a show
 * set (scale 0.8 to 1 plus fade 0 to 1, played together) and a separate fade-out animator. It must
 * run before setEndIconVisibleAnimated, which dereferences both. updateEndIconState and
 * onFocusChange animate toward shouldShowEndIcon or the flag given, while onEditTextAttached sets
 * visibility at once.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.EditText;

import com.latimjong.tt5.R;

public final class ClearTextEndIconDelegate extends EndIconDelegate {
    public final EndIconClickListener clickListener = new EndIconClickListener(0, this);
    public EditText editText;
    public final EndIconFocusListener focusListener = new EndIconFocusListener(this, 0);
    public final TimeInterpolator linearInterpolator;
    public final int mediumDuration;
    public AnimatorSet showHideAnimatorSet;
    public final TimeInterpolator emphasizedInterpolator;
    public final int shortDuration;
    public ValueAnimator valueAnimator1;

    public ClearTextEndIconDelegate(AccessibleView endLayout) {
        super(endLayout);
        this.shortDuration = ThemeAttributes.getThemeInt(endLayout.getContext(), R.attr.motionDurationShort3, 100);
        this.mediumDuration = ThemeAttributes.getThemeInt(endLayout.getContext(), R.attr.motionDurationShort3, 150);
        this.linearInterpolator = MotionEasing.resolveMotionEasing(endLayout.getContext(),
                R.attr.motionEasingLinearInterpolator, Easing.LINEAR);
        this.emphasizedInterpolator = MotionEasing.resolveMotionEasing(endLayout.getContext(),
                R.attr.motionEasingEmphasizedInterpolator, Easing.EMPHASIZED);
    }

    @Override
    public final void updateEndIconState() {
        // Acts only when no suffix text is set; onFocusChange handles the opposite case.
        if (endIconHost.suffixText != null) {
            return;
        }
        setEndIconVisibleAnimated(shouldShowEndIcon());
    }

    @Override
    public final int getEndIconContentDescriptionResId() {
        return R.string.clear_text_end_icon_content_description;
    }

    @Override
    public final int getEndIconDrawableResId() {
        return R.drawable.mtrl_ic_cancel;
    }

    @Override
    public final View.OnFocusChangeListener getEndIconOnFocusChangeListener() {
        return this.focusListener;
    }

    @Override
    public final View.OnClickListener getEndIconOnClickListener() {
        return this.clickListener;
    }

    /**
     * The same focusListener instance serves both the edit text and the icon view, so focus
     * changes on either reach one listener.
     */
    @Override
    public final View.OnFocusChangeListener getEndIconViewOnFocusChangeListener() {
        return this.focusListener;
    }

    @Override
    public final void onEditTextAttached(EditText editText) {
        this.editText = editText;
        // No animation here: the icon is set straight to its current wanted state when the
        // EditText arrives.
        textInputLayout.setEndIconVisible(shouldShowEndIcon());
    }

    @Override
    public final void onFocusChange(boolean visible) {
        // The inverse of the guard in updateEndIconState: focus changes animate only while suffix
        // text is set.
        if (endIconHost.suffixText == null) {
            return;
        }
        setEndIconVisibleAnimated(visible);
    }

    @Override
    public final void setUpAnimators() {
        // To show the icon, it grows from 80% with the emphasized curve over mediumDuration while
        // alpha rises linearly over shortDuration.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.8f, 1.0f);
        scaleAnimator.setInterpolator(this.emphasizedInterpolator);
        scaleAnimator.setDuration(this.mediumDuration);
        scaleAnimator.addUpdateListener(new EndIconAnimatorUpdateListener(this, 1));
        ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeInAnimator.setInterpolator(this.linearInterpolator);
        fadeInAnimator.setDuration(this.shortDuration);
        fadeInAnimator.addUpdateListener(new EndIconAnimatorUpdateListener(this, 0));
        this.showHideAnimatorSet = new AnimatorSet();
        this.showHideAnimatorSet.playTogether(scaleAnimator, fadeInAnimator);
        this.showHideAnimatorSet.addListener(new PanelAnimatorListener(this, 0));
        // Hiding is a fade alone with no scale, kept in valueAnimator1 so that showing can cancel
        // it.
        ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeOutAnimator.setInterpolator(this.linearInterpolator);
        fadeOutAnimator.setDuration(this.shortDuration);
        fadeOutAnimator.addUpdateListener(new EndIconAnimatorUpdateListener(this, 0));
        this.valueAnimator1 = fadeOutAnimator;
        fadeOutAnimator.addListener(new PanelAnimatorListener(this, 1));
    }

    @Override
    public final void onSuffixDetached() {
        EditText editText = this.editText;
        if (editText != null) {
            // Posted to the EditText rather than run now, and skipped when no EditText was
            // attached.
            editText.post(new SwitchRunnable(3, this));
        }
    }

    public final void setEndIconVisibleAnimated(boolean visible) {
        // Already in the requested state: jump to the end instead of animating
        boolean skipAnimation = endIconHost.isEndIconVisible() == visible;
        // A show request while the show set is already running does nothing, so that animation is
        // not restarted. A hide request always cancels any show in progress and restarts the
        // fade-out.
        if (visible && !this.showHideAnimatorSet.isRunning()) {
            this.valueAnimator1.cancel();
            this.showHideAnimatorSet.start();
            if (skipAnimation) {
                this.showHideAnimatorSet.end();
            }
        } else if (!visible) {
            this.showHideAnimatorSet.cancel();
            this.valueAnimator1.start();
            if (skipAnimation) {
                this.valueAnimator1.end();
            }
        }
    }

    public final boolean shouldShowEndIcon() {
        EditText editText = this.editText;
        // Focus on either the EditText or the icon view counts; with no EditText attached the
        // result is false.
        return editText != null && (editText.hasFocus() || this.endIconView.hasFocus()) && this.editText.getText().length() > 0;
    }
}
