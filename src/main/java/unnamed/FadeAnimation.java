package unnamed;

import android.view.View;

/**
 * The view whose alpha AnimatorUpdateHandler's kind 0 animates.
 */
public final class FadeAnimation {
    public View fadeView;
}
