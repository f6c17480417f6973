/*
 * Runs one of three channel-operator jobs, with the mode fixed by the constructor used. Mode 0
 * refreshes moderation state and channel policy for a push-to-talk button, then clears the
 * button's policyFetching flag. Mode 1 refreshes home markers and moderation state, then fetches
 * the session policy. If the user is still in that channel, it applies the policy on the UI thread
 * through BackgroundLoadTask, and it always removes the channel id from
 * SibarugaRoleBadgeView.pendingLookups. Mode 2 shows a confirmation dialog whose confirm action is
 * a RevokeOperatorTask.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaPttButton;
import dk.galbemex.gui.SibarugaRoleBadgeView;

import java.util.Set;

public final class OperatorActionTask implements Runnable {
    public final int mode;
    public final KeyEvent.Callback target;
    public final Context context;
    public final String channelName;
    public final int channelId;
    public final String key;

    public OperatorActionTask(SibarugaPttButton button, Context context, int channelId, String channelName, String key) {
        this.mode = 0;
        this.target = button;
        this.context = context;
        this.channelId = channelId;
        this.channelName = channelName;
        this.key = key;
    }

    public OperatorActionTask(Context context, int channelId, String channelName, String key, MainActivity activity) {
        this.mode = 1;
        this.context = context;
        this.channelId = channelId;
        this.channelName = channelName;
        this.key = key;
        this.target = activity;
    }

    /**
     * Selects mode 2. Here the MainActivity is stored in the context field and the dialog in
     * target.
     */
    public OperatorActionTask(AlertDialog dialog, MainActivity activity, String channelName, int channelId, String key) {
        this.mode = 2;
        this.target = dialog;
        this.context = activity;
        this.channelName = channelName;
        this.channelId = channelId;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                SibarugaPttButton button = (SibarugaPttButton) target;
                Context context = this.context;
                int channelId = this.channelId;
                String channelName = this.channelName;
                String key = this.key;
                try {
                    // Each call has its own try, so a failed moderation fetch does not stop the
                    // policy fetch that follows.
                    ModerationApi.getModerationState(channelId, context, channelName);
                } catch (Exception exception) {}
                try {
                    ChannelPolicyClient.getPolicy(context, channelId, channelName, key);
                } catch (Exception exception) {} finally {
                    // Runs in finally, so the flag is reset on every path, including when the
                    // policy fetch throws.
                    button.policyFetching = false;
                }
                break;
            }
            case 1: {
                Context context = this.context;
                int channelId = this.channelId;
                String channelName = this.channelName;
                String key = this.key;
                MainActivity activity = (MainActivity) target;
                Set seenKeys = SibarugaRoleBadgeView.pendingLookups;
                try {
                    ChannelPolicyClient.refreshHomeMarkers(context);
                } catch (Exception exception) {}
                try {
                    ModerationApi.getModerationState(channelId, context, channelName);
                } catch (Exception exception) {}
                try {
                    ChannelPolicy policy = ChannelPolicyClient.getSessionPolicy(channelId, context, key);
                    // The policy is applied only if a client exists and its current channel still
                    // equals channelId, so a result for a channel the user has left is dropped.
                    if (activity.getClient() != null && activity.getClient().getMyChannelID() == channelId) {
                        activity.runOnUiThread(new BackgroundLoadTask(activity, 24, policy));
                    }
                } catch (Exception exception) {} finally {
                    // In finally, so the id leaves pendingLookups whether the fetch succeeds,
                    // throws, or the channel check fails.
                    seenKeys.remove(channelId);
                }
                break;
            }
            default: {
                AlertDialog dialog = (AlertDialog) target;
                // This cast holds because the third constructor stores its MainActivity in the
                // context field.
                MainActivity activity = (MainActivity) context;
                String channelName = this.channelName;
                int channelId = this.channelId;
                String key = this.key;
                // For a channel named Lobby the message reads "Cabut Channel Operator dari
                // Lobby?".
                String message = StringUtils.concat("Cabut Channel Operator dari ", channelName, "?");
                // RevokeOperatorTask is handed to the confirm dialog as its action and is not run
                // here.
                UiHelper2.showConfirmDialog(dialog, activity, "Cabut Operator", message, new RevokeOperatorTask(activity, channelId, key));
                break;
            }
        }
    }
}
