/*
 * Fetches the session channel policy for the server id and token, then posts a
 * NoticeDisplayRunnable to the activity's UI thread with that policy, the server and request ids
 * and the result code.
 */
package unnamed;

import android.content.Context;

import dk.galbemex.gui.SibarugaMainActivity;

public final class ActivityLoadRunnable implements Runnable {

    public final SibarugaMainActivity activity;
    public final Context context;
    public final int serverId;
    public final String token;
    public final int requestId;
    public final int resultCode;

    public ActivityLoadRunnable(SibarugaMainActivity activity, Context context,
                         int serverId, String token, int requestId, int resultCode) {
        this.activity = activity;
        this.context = context;
        this.serverId = serverId;
        this.token = token;
        this.requestId = requestId;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        ChannelPolicy channelPolicy = null;
        // Any exception from the fetch is swallowed, so the notice runnable still runs, with a
        // null policy.
        try {
            channelPolicy = ChannelPolicyClient.fetchSessionPolicy(serverId, context, token);
        } catch (Exception ignored) {
        }
        activity.runOnUiThread(new NoticeDisplayRunnable(activity, serverId, requestId, channelPolicy, resultCode));
    }
}
