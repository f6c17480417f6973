/*
 * Fetches or syncs a channel's teknisi status away from the UI thread, then shows the returned
 * code on ChannelPropActivity. Mode 0 calls the sync call and the default mode calls the fetch
 * call. On a successful result, either one posts a new instance in mode 1 to the UI thread, with
 * the result body carried in channelName. Mode 1 writes that text into the code view only if the
 * activity is not finishing and still shows the same channel id.
 */
package unnamed;

import android.view.View;

import dk.galbemex.Channel;
import dk.galbemex.gui.ChannelPropActivity;

public final class ChannelPropTask implements Runnable {
    public final ChannelPropActivity activity;
    public final int channelId;
    public final String channelName;
    public final int mode;

    public ChannelPropTask(ChannelPropActivity activity, int channelId, String channelName, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    ApiResult result = ChannelPolicyApi.syncTeknisiStatus(activity, channelId, channelName, "");
                    if (result != null && result.success) {
                        activity.runOnUiThread(new ChannelPropTask(activity, channelId, result.body, 1));
                    }
                } catch (Exception ignored) {
                    // failures are silently ignored
                }
                // Returning here keeps mode 0 from falling into mode 1, which touches views.
                return;
            case 1:
                if (!activity.isFinishing()) {
                    Channel channel = activity.channel;
                    if (channel != null && channel.nChannelID == channelId) {
                        activity.channelCodeView.setText(channelName);
                        activity.channelCodeRow.setVisibility(View.VISIBLE);
                        // only well-formed channel codes are remembered
                        if (channelId > 0 && channelName != null && channelName.matches("CH[0-9]{3,6}")) {
                            ChannelImageCache.channelCodes.put(channelId, channelName);
                        }
                    }
                }
                return;
            default:
                try {
                    ApiResult result = ChannelPolicyApi.fetchTeknisiStatus(activity, channelId, channelName, "");
                    if (result != null && result.success) {
                        activity.runOnUiThread(new ChannelPropTask(activity, channelId, result.body, 1));
                    }
                } catch (Exception ignored) {
                    // failures are silently ignored
                }
        }
    }
}
