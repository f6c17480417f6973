package unnamed;

import android.widget.Toast;

import dk.galbemex.gui.SibarugaDrawerChannelListView;

/**
 * Drawer list work: 1 a channel image arrived, 3 and 4 the result of deleting a channel logo,
 * 5 to 8 a full refresh after new channel data (put off while the list is touched).
 */
public final class ChannelListRunnable implements Runnable {
    public final SibarugaDrawerChannelListView listView;
    public final int id;

    public ChannelListRunnable(SibarugaDrawerChannelListView listView, int id) {
        this.listView = listView;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 3:
                listView.updateVisibleIcons();
                Toast.makeText(listView.getContext(), "Logo channel dihapus", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(listView.getContext(), "Gagal menghapus logo channel", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                listView.updateVisibleIcons();
                break;
            default:
                if (listView.touching) {
                    listView.pendingRefresh = true;
                } else if (listView.channelAdapter != null) {
                    listView.channelAdapter.rebuildChannels();
                    listView.channelAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
