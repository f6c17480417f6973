package unnamed;

import android.database.DataSetObserver;

import dk.galbemex.gui.SibarugaChannelListView;

/**
 * Passes changes of the room's list adapter on to the sorting adapter that shows it.
 */
public final class AdapterDataObserver extends DataSetObserver {
    public final SortedUserAdapter adapter;

    public AdapterDataObserver(SortedUserAdapter adapter, SibarugaChannelListView listView) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        adapter.notifyDataSetInvalidated();
    }
}
