/*
 * Runs one of two background jobs for a channel properties screen, chosen by mode, and hands each
 * outcome back to the activity's UI thread through a separate runnable. Mode 0 fetches channel
 * state using the channel's current name and topic and, on success, posts the resolved channel
 * code. Any other mode fetches the channel presentation and posts either the result or a failure
 * runnable. The fields are set once in the constructor and read by run, so an instance can be
 * built on the UI thread and executed on a worker.
 */
package unnamed;

import dk.galbemex.Channel;
import dk.galbemex.gui.ChannelPropActivity;

import java.util.Locale;

/**
 * Tugas latar untuk ChannelPropActivity supaya UI tidak tertahan saat menunggu server;
 * hasil dikirim ke main thread via runOnUiThread.
 */
public final class ChannelPropTask2 implements Runnable {

    public final int mode;
    public final ChannelPropActivity activity;
    public final String host;
    public final int port;
    public final int channelId;
    public final String token;

    public ChannelPropTask2(ChannelPropActivity activity, String host, int port, int channelId,
                            String token, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.host = host;
        this.port = port;
        this.channelId = channelId;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                    try {
                        // activity.channel is read on the worker thread; if it is null the
                        // NullPointerException is caught below and nothing is posted.
                        Channel channel = activity.channel;
                        ChannelInfo info = SibarugaApi.fetchChannelState(
                                host, port, channelId, token,
                                channel.szName,
                                channel.szTopic);
                        String channelNo = info.channelNo;
                        // A failed fetch posts nothing, so the screen keeps its current values. As
                        // an example, a server code of " ab1 " becomes "AB1", while a blank code
                        // falls back to the code derived from channelId.
                        if (info.success) {
                            // Kode dari server; bila kosong pakai kode bawaan dari channelId.
                            String finalNo = channelNo != null && !channelNo.trim().isEmpty()
                                    ? channelNo.trim().toUpperCase(Locale.ROOT)
                                    : ChannelImageCache.getChannelCode(channelId);
                            activity.runOnUiThread(new ChannelPropTask(activity, channelId, finalNo, 1));
                        }
                    } catch (Exception inner) {
                        // gagal diabaikan; field dibiarkan apa adanya
                    }
                    return;
                }

            // Unlike mode 0, failures here are reported to the UI by posting ChannelPropRunnable
            // instead of being dropped.
            default: {
                    try {
                        ChannelPropResult result = SibarugaUtils.getChannelPresentation(port, host, token, channelId);
                        activity.runOnUiThread(new ChannelPropUpdateTask(activity, channelId, result, 1));
                    } catch (Exception e) {
                        activity.runOnUiThread(new ChannelPropRunnable(activity, 1));
                    }
                    return;
            }
        }
    }
}
