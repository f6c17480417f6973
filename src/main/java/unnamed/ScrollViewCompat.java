/*
 * Forwards a frame content velocity to a NestedScrollView, so callers need no runtime check for
 * whether the method exists.
 */
package unnamed;

import androidx.core.widget.NestedScrollView;

public abstract class ScrollViewCompat {
    public static void setFrameVelocity(NestedScrollView scrollView, float velocity) {
        try {
            scrollView.setFrameContentVelocity(velocity);
        } catch (LinkageError ex) {
            // Method unavailable at runtime; ignored.
        }
    }
}
