/*
 * Long-press handler in the active speaker panel that adds the channel with a fixed id to the
 * presentation layout's drawer. When the drawer allows moderation of that channel, it also runs
 * the drawer's channel action. The press is consumed only in that final case.
 */
package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.View;

import dk.galbemex.Channel;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaActiveSpeakerPanel;
import dk.galbemex.gui.SibarugaDrawerChannelListView;
import dk.galbemex.gui.SibarugaPresentationLayout;

public final class ChannelLongClickListener implements View.OnLongClickListener {
    public final SibarugaActiveSpeakerPanel panel;
    public final int channelIndex;

    public ChannelLongClickListener(SibarugaActiveSpeakerPanel panel, int channelIndex) {
        this.panel = panel;
        this.channelIndex = channelIndex;
    }

    @Override
    public final boolean onLongClick(View view) {
        MainActivity activity = panel.getMainActivity();
        SibarugaPresentationLayout layout = panel.findPresentationLayout();
        // Without an activity, a service or a presentation layout, the press is not consumed.
        if (activity == null || activity.getService() == null || layout == null) {
            return false;
        }
        // channelIndex is a key into channelsById, not a list position.
        Channel channel = (Channel) activity.getService().channelsById.get(channelIndex);
        if (channel == null || !layout.addChannelToDrawer(channel)) {
            return false;
        }
        // It fires only after the drawer accepted the
        // channel.
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // inflateDrawer runs before drawerChannelList is read, and that field is still checked for
        // null afterwards.
        layout.inflateDrawer();
        SibarugaDrawerChannelListView drawer = layout.drawerChannelList;
        if (drawer != null && drawer.canModerate(channel)) {
            drawer.onChannelAction(channel);
            return true;
        }
        return false;
    }
}
