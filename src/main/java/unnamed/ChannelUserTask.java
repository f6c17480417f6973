package unnamed;

import dk.galbemex.gui.SibarugaMainActivity;

/**
 * Some time after another user joined the own channel: fetches that channel's roles and session
 * policy again, so the new user's badges, rank and the receive block are current.
 */
public final class ChannelUserTask implements Runnable {
    public final SibarugaMainActivity activity;
    public final int channelId;

    public ChannelUserTask(SibarugaMainActivity activity, int userId, int channelId) {
        this.activity = activity;
        this.channelId = channelId;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.getClient() == null || activity.getClient().getMyChannelID() != channelId) return;
        new Thread(new OperatorActionTask(activity.getApplicationContext(), channelId,
                ChannelPathUtil.getChannelPath(activity, channelId), activity.resolveUsername(), activity),
                "sibaruga-channel-user").start();
    }
}
