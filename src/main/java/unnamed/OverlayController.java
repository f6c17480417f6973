package unnamed;

import android.view.View;

/**
 * Overlay whose host view's parent AnimatorUpdateHandler's default kind invalidates each frame.
 */
public final class OverlayController {
    public View hostView;
}
