/*
 * Tracks scrollbar thumb and track geometry for a RecyclerView and manages when the bar shows and
 * hides. The constructor sizes the thumbs and tracks, wires the show/hide animator listeners, and
 * registers this object and a new scroll listener with the view. setScrollState reacts to state
 * changes: it switches the thumb's pressed look, starts the show animation through showScrollbar
 * and posts hideRunnable after a delay. interpolateOffset converts a drag distance along the bar
 * into a scroll offset.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Scrollbar thumbs and tracks attached to a {@link RecyclerView}, shown and hidden with an
 * animator.
 */
public final class ScrollbarDecoration {
    public static final int[] PRESSED_STATE_SET = { android.R.attr.state_pressed };
    public static final int[] EMPTY_STATE_SET = new int[0];
    public int horizontalRange;
    public int horizontalThumbCenter;
    public float horizontalDragPosition;
    public int verticalThumbHeight;
    public int verticalThumbCenterX;
    public float verticalDragPosition;
    public int viewWidth = 0;
    public int viewHeight = 0;
    public boolean verticalDragging = false;
    public boolean horizontalDragging = false;
    /**
     * Value 2 gives the vertical thumb its pressed state. Values 1 and 2 make the bar show, and 0
     * only redraws.
     */
    public int state = 0;
    public int lastState = 0;
    public final int[] horizontalRangeValues = new int[2];
    public final int[] verticalRangeValues = new int[2];
    public final ValueAnimator showHideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
    /**
     * showScrollbar starts an animation only from 0 or 3, and sets this to 1.
     */
    public int animationState = 0;
    /**
     * Posted to the view after a delay by setScrollState, and removed whenever a new delay
     * replaces it.
     */
    public final RunnableTask hideRunnable = new RunnableTask(6, this);
    public final StateListDrawable verticalThumbDrawable;
    public final Drawable verticalTrackDrawable;
    public final StateListDrawable horizontalThumbDrawable;
    public final Drawable horizontalTrackDrawable;
    public final int verticalThumbWidth;
    public final int verticalTrackWidth;
    public final int horizontalThumbHeight;
    public final int horizontalTrackHeight;
    public final int verticalMargin;
    public final int horizontalMargin;
    public RecyclerView recyclerView;

    public ScrollbarDecoration(RecyclerView recyclerView, StateListDrawable verticalThumbDrawable, Drawable verticalTrackDrawable, StateListDrawable horizontalThumbDrawable, Drawable horizontalTrackDrawable, int defaultWidth, int verticalMarginDp, int horizontalMarginDp) {
        ScrollbarScrollListener scrollListener = new ScrollbarScrollListener(this);
        this.verticalThumbDrawable = verticalThumbDrawable;
        this.verticalTrackDrawable = verticalTrackDrawable;
        this.horizontalThumbDrawable = horizontalThumbDrawable;
        this.horizontalTrackDrawable = horizontalTrackDrawable;
        // Each thumb and track size is at least defaultWidth, even when the drawable's intrinsic
        // size is smaller.
        verticalThumbWidth = Math.max(defaultWidth, verticalThumbDrawable.getIntrinsicWidth());
        verticalTrackWidth = Math.max(defaultWidth, verticalTrackDrawable.getIntrinsicWidth());
        horizontalThumbHeight = Math.max(defaultWidth, horizontalThumbDrawable.getIntrinsicWidth());
        horizontalTrackHeight = Math.max(defaultWidth, horizontalTrackDrawable.getIntrinsicWidth());
        verticalMargin = verticalMarginDp;
        horizontalMargin = horizontalMarginDp;
        // Both vertical drawables start fully opaque (alpha 255).
        verticalThumbDrawable.setAlpha(255);
        verticalTrackDrawable.setAlpha(255);
        showHideAnimator.addListener(new AnimatorListenerTask(1, this));
        showHideAnimator.addUpdateListener(new AnimatorUpdateTask(1, this));

        // Attach to the given view, detaching from the previous one first.
        RecyclerView previous = this.recyclerView;
        // Attaching the same view again, or a null view while unattached, does nothing.
        if (previous == recyclerView) {
            return;
        }
        if (previous != null) {
            ArrayList oldDecorations = previous.o;
            LayoutManager oldLayout = previous.n;
            if (oldLayout != null) {
                oldLayout.assertNotInLayoutOrScroll("Cannot remove item decoration during a scroll  or layout");
            }
            oldDecorations.remove(this);
            if (oldDecorations.isEmpty()) {
                previous.setWillNotDraw(previous.getOverScrollMode() == 2);
            }
            previous.I();
            previous.requestLayout();
            RecyclerView detached = this.recyclerView;
            detached.p.remove(this);
            if (detached.q == this) {
                detached.q = null;
            }
            ArrayList oldScrollListeners = this.recyclerView.g0;
            if (oldScrollListeners != null) {
                oldScrollListeners.remove(scrollListener);
            }
            this.recyclerView.removeCallbacks(hideRunnable);
        }
        this.recyclerView = recyclerView;
        ArrayList decorations = recyclerView.o;
        LayoutManager layout = recyclerView.n;
        if (layout != null) {
            layout.assertNotInLayoutOrScroll("Cannot add item decoration during a scroll  or layout");
        }
        // Drawing is enabled for the view when this is its first decoration.
        if (decorations.isEmpty()) {
            recyclerView.setWillNotDraw(false);
        }
        decorations.add(this);
        recyclerView.I();
        recyclerView.requestLayout();
        this.recyclerView.p.add(this);
        RecyclerView attached = this.recyclerView;
        ArrayList scrollListeners = attached.g0;
        // The listener list is created lazily on the view, so it can be null here.
        if (scrollListeners == null) {
            scrollListeners = new ArrayList();
            attached.g0 = scrollListeners;
        }
        scrollListeners.add(scrollListener);
    }

    /**
     * Maps a drag from touchStart to touchEnd along the bar's range onto a scroll distance. With
     * range [0, 100], extent 1000 and thumb 200, the usable range is 800, so a 25 px drag gives
     * 25/100*800 = 200. From offset 300 that 200 is returned, but from offset 700 the target 900
     * passes 800 and 0 is returned. An empty range also returns 0.
     */
    public static int interpolateOffset(float touchStart, float touchEnd, int[] scrollbarRange, int totalScrollExtent, int currentOffset, int thumbLength) {
        int scrollRange = scrollbarRange[1] - scrollbarRange[0];
        if (scrollRange == 0) {
            return 0;
        }
        int usableScrollRange = totalScrollExtent - thumbLength;
        int thumbOffset = (int) (((touchEnd - touchStart) / scrollRange) * usableScrollRange);
        int thumbPosition = currentOffset + thumbOffset;
        return (thumbPosition >= usableScrollRange || thumbPosition < 0) ? 0 : thumbOffset;
    }

    /**
     * True when y lies in the bottom horizontalThumbHeight pixels and x is within half of
     * verticalThumbHeight of verticalThumbCenterX.
     */
    public final boolean isPointOnVerticalThumb(float pointX, float pointY) {
        if (pointY < viewHeight - horizontalThumbHeight) {
            return false;
        }
        int left = verticalThumbCenterX - (verticalThumbHeight / 2);
        int right = verticalThumbCenterX + (verticalThumbHeight / 2);
        return pointX >= left && pointX <= right;
    }

    /**
     * In RTL (direction 1) the band is the left verticalThumbWidth pixels. Otherwise it is the
     * right verticalThumbWidth pixels. y must be within half of horizontalRange of
     * horizontalThumbCenter.
     */
    public final boolean isPointOnHorizontalThumb(float pointX, float pointY) {
        return (recyclerView.getLayoutDirection() == 1 ? pointX <= verticalThumbWidth
                : pointX >= viewWidth - verticalThumbWidth)
                && pointY >= horizontalThumbCenter - (horizontalRange / 2)
                && pointY <= horizontalThumbCenter + (horizontalRange / 2);
    }

    public final void setScrollState(int newState) {
        RunnableTask runnableTask;
        Drawable drawable;

        View view = recyclerView;
        runnableTask = hideRunnable;
        drawable = verticalThumbDrawable;
        // Entering state 2 shows the thumb pressed and cancels any pending hide, so the bar stays
        // up.
        if (newState == 2 && state != 2) {
            drawable.setState(PRESSED_STATE_SET);
            view.removeCallbacks(runnableTask);
        }
        if (newState == 0) {
            view.invalidate();
        } else {
            showScrollbar();
        }
        // Leaving state 2 restores the normal thumb and hides after 1200 ms; entering 1 hides
        // after 1500 ms. Removing the callback first keeps only one hide pending.
        if (state == 2 && newState != 2) {
            drawable.setState(EMPTY_STATE_SET);
            view.removeCallbacks(runnableTask);
            view.postDelayed(runnableTask, 1200L);
        } else if (newState == 1) {
            view.removeCallbacks(runnableTask);
            view.postDelayed(runnableTask, 1500L);
        }
        // Stored last, since the checks above compare against the previous state.
        state = newState;
    }

    public final void showScrollbar() {
        final int i = animationState;
        ValueAnimator showHideAnimator = this.showHideAnimator;
        if (i != 0) {
            // States other than 0 and 3 leave the animator alone; in state 3 the running animation
            // is cancelled and restarted from where it stopped.
            if (i != 3) {
                return;
            }
            showHideAnimator.cancel();
        }
        animationState = 1;
        // Starting from the current animated value avoids a jump: an animation cancelled at 0.4
        // continues from 0.4 to 1 over 500 ms.
        showHideAnimator.setFloatValues((Float) showHideAnimator.getAnimatedValue(), 1.0f);
        showHideAnimator.setDuration(500L);
        showHideAnimator.setStartDelay(0L);
        showHideAnimator.start();
    }
}
