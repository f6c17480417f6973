/*
 * Runnable that calls into a TextMessageActivity. Mode 0 runs pollProfile(false), and any other
 * mode runs pollMessages(false).
 */
package unnamed;

import dk.galbemex.gui.TextMessageActivity;

public final class TextMessageTask implements Runnable {
    /**
     * Fixed at construction; chooses which poll run performs.
     */
    public final int mode;
    public final TextMessageActivity activity;

    public TextMessageTask(TextMessageActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                activity.pollProfile(false);
                return;
            default:
                activity.pollMessages(false);
        }
    }
}
