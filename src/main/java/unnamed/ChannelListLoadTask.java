/*
 * Runnable that loads a channel's moderation state and policy and hands the policy to the channel
 * list view. When join is true it uses the fetch variants of both APIs, otherwise the get
 * variants. A failure of either call is swallowed, so a failed policy load reaches the view as
 * null. It then clears the view's loading flag and posts a ViewUpdateTask in mode 2, which
 * View.post runs on the view's UI thread.
 */
package unnamed;

import android.content.Context;

import dk.galbemex.gui.SibarugaChannelListView;

import java.util.concurrent.ConcurrentHashMap;

public final class ChannelListLoadTask implements Runnable {
    public final SibarugaChannelListView listView;
    public final boolean join;
    public final Context context;
    public final int channelId;
    public final String channelKey;

    public ChannelListLoadTask(SibarugaChannelListView listView, boolean join, Context context, int channelId, String channelKey) {
        this.listView = listView;
        this.join = join;
        this.context = context;
        this.channelId = channelId;
        this.channelKey = channelKey;
    }

    @Override
    public final void run() {
        SibarugaChannelListView listView = this.listView;
        boolean join = this.join;
        Context context = this.context;
        int channelId = this.channelId;
        String channelKey = this.channelKey;
        ConcurrentHashMap cache = SibarugaChannelListView.rankCache;
        try {
            if (join) {
                // The moderation result isn't kept here, and a failure doesn't stop the policy
                // load below.
                ModerationApi.fetchModerationState(channelId, context, channelKey);
            } else {
                ModerationApi.getModerationState(channelId, context, channelKey);
            }
        } catch (Exception ignored) {
        }
        ChannelPolicy channelPolicy = null;
        try {
            channelPolicy = join
                    ? ChannelPolicyClient.fetchPolicy(context, channelId, channelKey, "")
                    : ChannelPolicyClient.getPolicy(context, channelId, channelKey, "");
        } catch (Exception ignored) {
        }
        // Reached whether or not the loads succeeded, so the loading flag is cleared even when
        // both failed.
        listView.loading = false;
        listView.post(new ViewUpdateTask(listView, channelPolicy, channelId, 2));
    }
}
