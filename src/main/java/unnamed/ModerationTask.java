/*
 * Runs one channel moderation request for a user, chosen by an action code: 0 grants operator, 1
 * kicks, 2 turns permanent operator on, and any other code turns it off. Each branch builds the
 * body from the stored session and sends it with the session token. All branches except the kick
 * parse the returned state, which also updates the shared moderation cache. run performs the HTTP
 * exchange directly and blocks until it completes.
 */
package unnamed;

import dk.galbemex.gui.MainActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModerationTask implements IoJsonTask {
    public final int action;
    public final MainActivity activity;
    public final int channelId;
    public final String channelKey;
    public final String username;

    public ModerationTask(MainActivity activity, int channelId, String channelKey, String username, int action) {
        this.action = action;
        this.activity = activity;
        this.channelId = channelId;
        this.channelKey = channelKey;
        this.username = username;
    }

    @Override
    public final Object run() throws IOException, JSONException {
        int action = this.action;
        String username = this.username;
        String channelKey = this.channelKey;
        int channelId = this.channelId;
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                return ModerationApi.parseModeration(ModerationApi.sendRequest("POST", "/channels/moderation/grant-operator", ModerationApi.readSession(activity).token, ModerationApi.buildModerationBody(activity, channelId, channelKey, username)));
            case 1:
                // The kick response carries no state that is used, so the response is discarded
                // and null is returned.
                ModerationApi.sendRequest("POST", "/channels/moderation/kick", ModerationApi.readSession(activity).token, ModerationApi.buildModerationBody(activity, channelId, channelKey, username));
                return null;
            case 2: {
                JSONObject body = ModerationApi.buildModerationBody(activity, channelId, channelKey, username);
                // Both permanent-operator branches use one endpoint; the enabled flag decides
                // between granting (code 2) and revoking (any other code).
                body.put("enabled", true);
                return ModerationApi.parseModeration(ModerationApi.sendRequest("POST", "/channels/moderation/permanent-operator", ModerationApi.readSession(activity).token, body));
            }
            default: {
                JSONObject body = ModerationApi.buildModerationBody(activity, channelId, channelKey, username);
                body.put("enabled", false);
                return ModerationApi.parseModeration(ModerationApi.sendRequest("POST", "/channels/moderation/permanent-operator", ModerationApi.readSession(activity).token, body));
            }
        }
    }
}
