/*
 * Animator listener that only stores the AnimationPoints it is given and overrides none of the
 * adapter's callbacks.
 */
package unnamed;

import android.animation.AnimatorListenerAdapter;

public final class ViewBoundsAnimatorListener extends AnimatorListenerAdapter {
    private AnimationPoints mViewBounds;

    public ViewBoundsAnimatorListener(AnimationPoints viewBounds) {
        this.mViewBounds = viewBounds;
    }
}
