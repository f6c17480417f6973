/*
 * Asks the moderator to confirm a moderation step on a user in a channel, then hands a
 * ModerationTask to the confirm dialog. The mode picks the title, the prompt and the task's mode.
 * The two numberings differ: 0 maps to 0, 1 to 3, 2 to 2 and any other value to 1.
 */
package unnamed;

import android.app.AlertDialog;

import dk.galbemex.gui.MainActivity;

/**
 * A moderation button of the user dialog, asked for confirmation first: 0 grants (or moves) the
 * channel operator, 1 revokes the permanent operator, 2 makes the user permanent operator, 3 kicks
 * the user from the channel.
 */
public final class ChannelOperatorAction implements Runnable {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final String displayName;
    public final int channelId;
    public final String channelKey;
    public final String username;
    /**
     * Any value other than 0, 1 or 2 falls to the kick branch.
     */
    public final int mode;

    public ChannelOperatorAction(AlertDialog dialog, MainActivity activity, String displayName, int channelId, String channelKey, String username, int mode) {
        this.dialog = dialog;
        this.activity = activity;
        this.displayName = displayName;
        this.channelId = channelId;
        this.channelKey = channelKey;
        this.username = username;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Each branch builds its ModerationTask before the confirmation is shown, with the
                // same channel, key and user; only the task mode differs.
                UiHelper2.showConfirmDialog(dialog, activity, "Grant Operator", "Jadikan " + displayName + " operator channel?", new ModerationTask(activity, channelId, channelKey, username, 0));
                break;
            case 1:
                UiHelper2.showConfirmDialog(dialog, activity, "Cabut Operator Tetap", "Cabut operator tetap dari " + displayName + "?", new ModerationTask(activity, channelId, channelKey, username, 3));
                break;
            case 2:
                UiHelper2.showConfirmDialog(dialog, activity, "Jadikan Operator Tetap", "Jadikan " + displayName + " operator tetap channel?", new ModerationTask(activity, channelId, channelKey, username, 2));
                break;
            default:
                UiHelper2.showConfirmDialog(dialog, activity, "Kick dari Channel", "Keluarkan " + displayName + " dari channel?", new ModerationTask(activity, channelId, channelKey, username, 1));
                break;
        }
    }
}
