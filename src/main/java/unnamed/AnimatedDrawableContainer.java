package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A drawable container that animates between its children, which AppCompat keeps private;
 * RunnableTask 4 steps its animation.
 */
public abstract class AnimatedDrawableContainer extends Drawable {
    public abstract void animate(boolean schedule);
}
