package unnamed;

import dk.galbemex.Channel;
import dk.galbemex.gui.SibarugaDrawerChannelListView;

import java.util.ArrayList;

/**
 * The drawer's periodic sync (on its sync executor): asks for a sync of every channel in the
 * drawer, then allows the next one and refreshes the list.
 */
public final class DrawerSyncTask implements Runnable {
    public final SibarugaDrawerChannelListView listView;

    public DrawerSyncTask(SibarugaDrawerChannelListView listView, int mode) {
        this.listView = listView;
    }

    @Override
    public void run() {
        try {
            ChannelDrawerAdapter adapter = listView.channelAdapter;
            if (adapter != null) {
                for (Channel channel : new ArrayList<>(adapter.channels)) listView.requestChannelSync(channel, false);
            }
        } finally {
            listView.pendingUpdate = false;
            listView.post(new ChannelListRunnable(listView, 5));
        }
    }
}
