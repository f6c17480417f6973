/*
 * Runs one posted step of the side menu's slide animation against the header's panel and item
 * container. The id chosen at construction picks the step.
 */
package unnamed;

import android.view.View;

import dk.galbemex.gui.SibarugaMainHeader;

/**
 * Side menu steps: 0 hide the panel after sliding out, 1 slide the items in, 2 apply the insets.
 */
public final class MainHeaderRunnable implements Runnable {
    public final SibarugaMainHeader header;
    public final int id;

    public MainHeaderRunnable(SibarugaMainHeader header, int id) {
        this.header = header;
        this.id = id;
    }

    @Override
    public void run() {
        // Either view may not be built yet or may be gone; the step is then skipped instead of
        // throwing.
        if (header.panel == null || header.itemContainer == null) return;
        switch (id) {
            case 0:
                header.panel.setVisibility(View.GONE);
                // Resets the offset after hiding so the next opening starts from the rest
                // position.
                header.itemContainer.setTranslationX(0f);
                break;
            case 1:
                header.itemContainer.animate().translationX(0f).setDuration(160).start();
                break;
            // Every id other than 0 or 1 requests insets.
            default:
                header.itemContainer.requestApplyInsets();
                break;
        }
    }
}
