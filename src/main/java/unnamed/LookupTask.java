package unnamed;

import android.content.Context;

import dk.galbemex.gui.SibarugaMainActivity;

/**
 * Fetches the session policy of the own channel off the main thread ("force" skips the cache) and
 * hands it, with any error text, to UiTask mode 2 on the main thread.
 */
public final class LookupTask implements Runnable {
    public final SibarugaMainActivity activity;
    public final boolean force;
    public final Context context;
    public final int channelId;
    public final String username;
    public final int serverId;

    public LookupTask(SibarugaMainActivity activity, boolean force, Context context, int channelId, String username, int serverId) {
        this.activity = activity;
        this.force = force;
        this.context = context;
        this.channelId = channelId;
        this.username = username;
        this.serverId = serverId;
    }

    @Override
    public void run() {
        String error = "";
        ChannelPolicy policy = null;
        try {
            policy = force ? ChannelPolicyClient.fetchSessionPolicy(channelId, context, username)
                    : ChannelPolicyClient.getSessionPolicy(channelId, context, username);
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
        }
        activity.runOnUiThread(new UiTask(activity, error, serverId, channelId, username, policy, 2));
    }
}
