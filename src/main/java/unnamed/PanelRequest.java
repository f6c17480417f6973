package unnamed;

import dk.galbemex.gui.MainActivity;

/**
 * Where a received reaction is to be shown: the activity, its channel and backend server at
 * arrival, and the sender's name shown under the animation.
 */
public final class PanelRequest {
    public final MainActivity activity;
    public final int channelId;
    public final int serverId;
    public final String inviteCode;

    public PanelRequest(MainActivity activity, int channelId, int serverId, String inviteCode) {
        this.activity = activity;
        this.channelId = channelId;
        this.serverId = serverId;
        this.inviteCode = inviteCode;
    }
}
