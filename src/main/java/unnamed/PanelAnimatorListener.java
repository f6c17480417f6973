/*
 * Toggles owner.b through h(). Mode 0 passes true when an animation starts, mode 1 passes false
 * when it ends, and every other callback falls through to the adapter's empty defaults.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class PanelAnimatorListener extends AnimatorListenerAdapter {
    public final la owner;
    public final int mode;

    public PanelAnimatorListener(la owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (mode) {
            case 1: owner.b.h(false); break;
            default: super.onAnimationEnd(animator); break;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (mode) {
            case 0: owner.b.h(true); break;
            default: super.onAnimationStart(animator); break;
        }
    }
}
