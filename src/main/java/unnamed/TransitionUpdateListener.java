/*
 * Forwards every animation frame to the transition, passing the stored source and target views
 * along with the frame's progress.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class TransitionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ViewTransition owner;
    public final View fromView;
    public final View toView;

    public TransitionUpdateListener(ViewTransition owner, View fromView, View toView) {
        this.owner = owner;
        this.fromView = fromView;
        this.toView = toView;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        ViewTransition transition = this.owner;
        View from = this.fromView;
        View to = this.toView;
        // getAnimatedFraction already has the animator's interpolator applied, so update receives
        // eased progress from 0 to 1 rather than raw elapsed time.
        float fraction = animator.getAnimatedFraction();
        transition.update(from, to, fraction);
    }
}
