package unnamed;

import android.animation.ValueAnimator;

/**
 * The show/hide animator and its state of a RecyclerView fast scroller (RunnableTask 6), which
 * RecyclerView keeps private.
 */
public final class ScrollbarAnimatorState {
    public ValueAnimator showHideAnimator;
    public int animationState;
}
