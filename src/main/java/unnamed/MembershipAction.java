package unnamed;

import dk.galbemex.gui.MainActivity;

/**
 * The confirmed citizen change of the user dialog (mode 1, the only one): makes the user a
 * citizen of the channel or removes them, with the backend session of the room.
 */
public final class MembershipAction implements Runnable {
    public final MainActivity activity;
    public final int channelId;
    public final String channelKey;
    public final String username;
    public final boolean remove;

    public MembershipAction(MainActivity activity, int channelId, String channelKey, String username, boolean remove, int mode) {
        this.activity = activity;
        this.channelId = channelId;
        this.channelKey = channelKey;
        this.username = username;
        this.remove = remove;
    }

    @Override
    public void run() {
        new KickOrPromoteTask(username, channelKey, ModerationApi.readSession(activity).token, channelId, remove, activity, username, null).run();
    }
}
