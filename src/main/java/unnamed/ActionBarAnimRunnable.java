/*
 * Runs one of two slide animations on the overlay layout's view e, chosen by tag: tag 0 animates
 * translationY to 0, and any other tag animates it to minus e's height. Both paths first call h
 * and keep the new animator in x with listener y.
 */
package unnamed;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public final class ActionBarAnimRunnable implements Runnable {

    public final int tag;
    public final ActionBarOverlayLayout layout;

    public ActionBarAnimRunnable(ActionBarOverlayLayout layout, int i1) {
        tag = i1;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 0:
                layout.h();
                layout.x = layout.e.animate().translationY(0.0F).setListener(layout.y);
                return;

            default:
                layout.h();
                // Example: if e is 120 px tall, the target translationY is -120.
                layout.x = layout.e.animate().translationY(-layout.e.getHeight()).setListener(layout.y);
                break;
        }
    }
}
