/*
 * Walks up from the tapped row to the enclosing drawer list. It then looks up the root channel by
 * the client's root id and opens its dialog. If no list, activity, service, client or channel is
 * found, the tap does nothing.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import dk.galbemex.Channel;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaDrawerChannelListView;

/**
 * Tap on the root row of the channel drawer: shows the root channel's dialog, as other rows show
 * theirs.
 */
public final class RootChannelClickListener implements View.OnClickListener {
    public RootChannelClickListener(int mode) {
    }

    @Override
    public void onClick(View view) {
        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof SibarugaDrawerChannelListView)) parent = parent.getParent();
        if (parent == null) return;
        SibarugaDrawerChannelListView list = (SibarugaDrawerChannelListView) parent;
        MainActivity activity = list.getMainActivity();
        if (activity == null || activity.getService() == null || activity.getClient() == null) return;
        // The id comes from the client, and the Channel object from the service's channel map.
        Channel root = activity.getService().channelsById.get(activity.getClient().getRootChannelID());
        if (root != null) list.showChannelDialog(root);
    }
}
