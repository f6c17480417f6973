/*
 * Runs when the user dialog's TX block button is pressed. It shows a confirmation whose title and
 * question follow the current block state. It hands that dialog a ChannelModerationTask built from
 * the same fields, so the change happens only once the user agrees.
 */
package unnamed;

import android.app.AlertDialog;

import dk.galbemex.gui.MainActivity;

/**
 * The TX block button of the user dialog: after confirmation it flips the user's TX block in the
 * channel.
 */
public final class TxBlockAction implements Runnable {
    public final AlertDialog dialog;
    public final MainActivity activity;
    /**
     * Block state as the user dialog saw it; it picks both the wording (unblock or block) and the
     * state the moderation task is given.
     */
    public final boolean txBlocked;
    public final String displayName;
    public final int channelId;
    public final String channelKey;
    public final String username;

    public TxBlockAction(AlertDialog dialog, MainActivity activity, boolean txBlocked, String displayName, int channelId, String channelKey, String username) {
        this.dialog = dialog;
        this.activity = activity;
        this.txBlocked = txBlocked;
        this.displayName = displayName;
        this.channelId = channelId;
        this.channelKey = channelKey;
        this.username = username;
    }

    @Override
    public void run() {
        UiHelper2.showConfirmDialog(dialog, activity, txBlocked ? "Buka Blokir TX" : "Blokir TX",
                (txBlocked ? "Buka blokir TX untuk " : "Blokir TX untuk ") + displayName + "?",
                new ChannelModerationTask(activity, channelId, channelKey, username, txBlocked, 0));
    }
}
