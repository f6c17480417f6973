/*
 * Dialog button handler that starts a background thread running a ChannelTask with the list view,
 * its guest token, the channel id, the logo URL and mode 1, so the work runs off the UI thread.
 */
package unnamed;

import android.content.DialogInterface;

import dk.galbemex.gui.SibarugaDrawerChannelListView;

public final class ChannelLogoDeleteListener implements DialogInterface.OnClickListener {

    public final SibarugaDrawerChannelListView listView;
    public final int channelId;
    public final String logoUrl;

    public ChannelLogoDeleteListener(final SibarugaDrawerChannelListView listView, final int channelId, final String logoUrl) {
        this.listView = listView;
        this.channelId = channelId;
        this.logoUrl = logoUrl;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The pressed button is ignored, so any button starts a new thread, and the guest token is
        // read at click time rather than at construction.
        new Thread(new ChannelTask(
            listView,
            listView.getGuestToken(),
            channelId,
            logoUrl,
            1
        ), "nimbus-channel-logo-delete").start();
    }
}
