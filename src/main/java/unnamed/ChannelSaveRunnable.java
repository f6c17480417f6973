package unnamed;

import dk.galbemex.gui.ChannelPropActivity;

/**
 * Both the save result and any Exception from SibarugaUtils.updateOverlay are always posted through
 * runOnUiThread, so run() itself can execute on any thread.
 */
public final class ChannelSaveRunnable implements Runnable {
    public final ChannelPropActivity activity;
    public final String token;
    public final int serverId;
    public final int channelId;
    public final String title;

    /**
     * Constructor arguments are stored in the same order they are later passed to
     * SibarugaUtils.updateOverlay.
     */
    public ChannelSaveRunnable(ChannelPropActivity channelPropActivity, String token, int serverId, int channelId, String key, boolean active, String title, String message, int seconds, String startsAt, String endsAt) {
        this.activity = channelPropActivity;
        this.token = token;
        this.serverId = serverId;
        this.channelId = channelId;
        this.key = key;
        this.active = active;
        this.title = title;
        this.message = message;
        this.seconds = seconds;
        this.startsAt = startsAt;
        this.endsAt = endsAt;
    }

    public final String key;
    public final boolean active;
    public final String message;
    public final int seconds;
    public final String startsAt;
    public final String endsAt;

    @Override
    public final void run() {
        try {
            activity.runOnUiThread(new ChannelPropUpdateTask(activity, channelId, SibarugaUtils.updateOverlay(token, serverId, channelId, key, active, title, message, seconds, startsAt, endsAt), 2));
        } catch (Exception e) {
            activity.runOnUiThread(new ChannelSaveErrorToast(activity, e, 2));
        }
    }
}
