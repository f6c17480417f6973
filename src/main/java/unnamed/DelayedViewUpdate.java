/*
 * Runnable that hands its stored view to ActiveSpeakerPanels.replaceAvatarView when run. Both
 * switch branches do the same thing, so the mode has no effect.
 */
package unnamed;

import android.view.View;

public final class DelayedViewUpdate implements Runnable {

    public final int mode;
    public final View view;

    public DelayedViewUpdate(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        // Every mode, including 0, makes the same single call.
        switch (mode) {
            default: {
                View view = this.view;
                ActiveSpeakerPanels.replaceAvatarView(view);
                return;
            }
            case 0: {
                View view = this.view;
                ActiveSpeakerPanels.replaceAvatarView(view);
                return;
            }
        }
    }
}
