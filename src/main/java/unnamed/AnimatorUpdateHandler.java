/*
 * Copies each frame's animated value onto a view, with the kind fixed at construction choosing the
 * branch. Kind 0 sets a fade view's alpha, kind 1 sets a pin icon's Y rotation, and kind 2 sets an
 * optional text view's X translation. Any other kind invalidates the parent of an overlay's host
 * view. The target is cast without a check, so it must match the kind.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import dk.galbemex.gui.SibarugaActiveSpeakerPanel;
import dk.galbemex.gui.SibarugaPresentationLayout;

public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;

    public final Object target;

    /**
     * Always uses kind 3, so the default branch runs; the view argument is not stored.
     */
    public AnimatorUpdateHandler(DelegateHolder holder, View view) {
        this.kind = 3;
        this.target = holder;
    }

    public AnimatorUpdateHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                FadeAnimation fadeAnimation = (FadeAnimation) this.target;
                float fFloatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                fadeAnimation.fadeView.setAlpha(fFloatValue);
                return;
            case 1:
                SibarugaActiveSpeakerPanel panel = (SibarugaActiveSpeakerPanel) this.target;
                float rotX = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                panel.pinIcon.setRotationY(rotX);
                return;
            case 2:
                SibarugaPresentationLayout layout = (SibarugaPresentationLayout) this.target;
                View activeSpeakerText = layout.activeSpeakerText;
                // With no text view present the frame is skipped.
                if (activeSpeakerText != null) {
                    activeSpeakerText.setTranslationX(((Float) valueAnimator.getAnimatedValue()).floatValue());
                    return;
                }
                return;
            default:
                ((View) ((OverlayController) ((DelegateHolder) this.target).delegate).hostView.getParent()).invalidate();
                return;
        }
    }
}
