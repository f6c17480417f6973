/*
 * Mode 0 asks for window insets to be re-dispatched to the drawer panel. Mode 1 hides the drawer
 * root and resets the panel offset at once. Any other mode slides the panel back to offset 0 over
 * 180 ms and leaves the root's visibility unchanged.
 */
package unnamed;

import android.view.View;
import androidx.core.view.ViewCompat;

import dk.galbemex.gui.SibarugaPresentationLayout;

// Deferred layout actions of SibarugaPresentationLayout, chosen by mode
public final class PresentationLayoutRunnable implements Runnable {
    public final int mode;
    public final SibarugaPresentationLayout layout;

    public PresentationLayoutRunnable(SibarugaPresentationLayout sibarugaPresentationLayout, int n) {
        this.mode = n;
        this.layout = sibarugaPresentationLayout;
    }

    @Override
    public final void run() {
        SibarugaPresentationLayout layout = this.layout;
        switch (this.mode) {
            case 0:
                ViewCompat.requestApplyInsets(layout.drawerPanel);
                return;
            case 1:
                // The drawer snaps back to 0 with no animation.
                layout.drawerRoot.setVisibility(View.GONE);
                layout.drawerPanel.setTranslationX(0.0f);
                return;
            default:
                layout.drawerPanel.animate().translationX(0.0f).setDuration(180L).start();
                return;
        }
    }
}
