/*
 * Performs one channel moderation POST for a MainActivity and returns the parsed reply through
 * run. Mode 0 builds a moderation body with ModerationApi and sends it to the tx-block endpoint.
 * Any other mode builds a policy request with ChannelPolicyClient and sends it to the citizen
 * policy endpoint. In both cases the flag sent is the inverse of currentlyBlocked, so the request
 * asks for the opposite of the current state. IOException and JSONException from building, sending
 * or parsing pass straight to the caller.
 */
package unnamed;

import dk.galbemex.gui.MainActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelModerationTask implements IoJsonTask {
    public final MainActivity activity;
    public final int channelId;
    public final String actionText;
    public final String channelName;
    public final boolean currentlyBlocked;
    public final int mode;

    public ChannelModerationTask(MainActivity activity, int channelId, String actionText, String channelName, boolean currentlyBlocked, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.channelId = channelId;
        this.actionText = actionText;
        this.channelName = channelName;
        this.currentlyBlocked = currentlyBlocked;
    }

    @Override
    public final Object run() throws IOException, JSONException {
        switch (mode) {
            case 0: {
                JSONObject object = ModerationApi.buildModerationBody(activity, channelId, actionText, channelName);
                object.put("blocked", !currentlyBlocked);
                return ModerationApi.parseModeration(ModerationApi.sendRequest("POST",
                        "/channels/moderation/tx-block", ModerationApi.readSession(activity).token, object));
            }
            default: {
                JSONObject object = ChannelPolicyClient.buildPolicyRequest(activity, channelId, actionText, channelName);
                object.put("enabled", !currentlyBlocked);
                return ChannelPolicyClient.cachePolicy(ChannelPolicyClient.requestJson("POST",
                        "/channels/policy/citizen", ChannelPolicyClient.loadBackendSession(activity).token, object));
            }
        }
    }
}
