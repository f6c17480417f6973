/*
 * Adds the moderation controls to an open user dialog once channel state loaded in the background
 * is ready. The fetched moderation, target-user and policy data go unchanged to
 * UiHelper2.addModerationControls.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.LinearLayout;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;

/**
 * Rebuilds the user dialog's sections with the channel state fetched in the background (any part
 * may be null), while the dialog is still open.
 */
public final class ChannelInfoDialogBinder implements Runnable {
    public final int channelId;
    public final ChannelPermissions moderation;
    public final UserPermissions target;
    public final ChannelPolicy policy;
    public final AlertDialog dialog;
    public final LinearLayout dialogView;
    public final User user;
    public final MainActivity activity;
    public final String username;
    public final String channelKey;

    /**
     * Any of moderation, target and policy may be null; they are passed on as they are.
     */
    public ChannelInfoDialogBinder(int channelId, ChannelPermissions moderation, UserPermissions target, ChannelPolicy policy, AlertDialog dialog, LinearLayout dialogView, User user, MainActivity activity, String username, String channelKey) {
        this.channelId = channelId;
        this.moderation = moderation;
        this.target = target;
        this.policy = policy;
        this.dialog = dialog;
        this.dialogView = dialogView;
        this.user = user;
        this.activity = activity;
        this.username = username;
        this.channelKey = channelKey;
    }

    @Override
    public void run() {
        // The result can arrive after the dialog was dismissed or after the activity began
        // finishing; in that case nothing is added, so no views of a closed dialog are touched.
        if (!dialog.isShowing() || activity.isFinishing()) return;
        UiHelper2.addModerationControls(channelId, policy, target, moderation, dialog, dialogView, user, activity, username, channelKey);
    }
}
