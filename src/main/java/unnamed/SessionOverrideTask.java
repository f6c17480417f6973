package unnamed;

import dk.galbemex.gui.MainActivity;

import java.io.IOException;

import org.json.JSONException;

/**
 * The session permission buttons of the user dialog: mode 0 lifts the user's automatic TX block
 * for this session, mode 1 the RX block; the other permission stays as it is. Returns the
 * channel policy the backend answers.
 */
public final class SessionOverrideTask implements IoJsonTask {
    public final MainActivity activity;
    public final int channelId;
    public final String channelKey;
    public final String username;
    public final UserPermissions current;
    public final int mode;

    public SessionOverrideTask(MainActivity activity, int channelId, String channelKey, String username, UserPermissions current, int mode) {
        this.activity = activity;
        this.channelId = channelId;
        this.channelKey = channelKey;
        this.username = username;
        this.current = current;
        this.mode = mode;
    }

    @Override
    public Object run() throws IOException, JSONException {
        return ChannelPolicyClient.overrideSession(activity, channelId, channelKey, username,
                mode == 0 || current.allowTx, mode != 0 || current.allowRx);
    }
}
