package unnamed;

import android.database.DataSetObserver;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dk.galbemex.gui.SibarugaDrawerChannelListView;

/**
 * One observer class serves several targets. The kind fixes the target type: 0 CursorAdapter,
 * 1 ListPopupWindow, 2 ChannelDrawerAdapter, 3 TabLayout, any other ViewPager. A mismatched
 * target throws ClassCastException.
 */
public final class ObserverAdapter extends DataSetObserver {
    public final int kind;
    public final Object target;

    public ObserverAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.database.DataSetObserver
    public final void onChanged() {
        switch (this.kind) {
            case 0:
                CursorAdapter cursorListAdapter = (CursorAdapter) this.target;
                // The adapter's own valid flag is protected; only the change is passed on.
                cursorListAdapter.notifyDataSetChanged();
                return;
            case 1:
                ListPopupWindow popup = (ListPopupWindow) this.target;
                // Only an already open popup is shown again, so data changes never open it.
                if (!popup.isShowing()) {
                    return;
                }
                popup.show();
                return;
            case 2:
                ChannelDrawerAdapter channelDrawerAdapter = (ChannelDrawerAdapter) this.target;
                SibarugaDrawerChannelListView sibarugaDrawerChannelListView = channelDrawerAdapter.channelListView;
                // While the list is being touched, the rebuild is deferred through pendingRefresh
                // instead of changing rows under the finger.
                if (sibarugaDrawerChannelListView.touching) {
                    sibarugaDrawerChannelListView.pendingRefresh = true;
                    return;
                } else {
                    // Rebuild first so the notified views read the new channel list.
                    channelDrawerAdapter.rebuildChannels();
                    channelDrawerAdapter.notifyDataSetChanged();
                    return;
                }
            case 3:
                // The tab and pager rebuilds are not public API; a new layout pass is requested.
                ((TabLayout) this.target).requestLayout();
                return;
            default:
                ((ViewPager) this.target).requestLayout();
                return;
        }
    }

    @Override // android.database.DataSetObserver
    public final void onInvalidated() {
        switch (this.kind) {
            case 0:
                CursorAdapter cursorListAdapter = (CursorAdapter) this.target;
                cursorListAdapter.notifyDataSetInvalidated();
                return;
            case 1:
                ((ListPopupWindow) this.target).dismiss();
                return;
            case 2:
                ChannelDrawerAdapter channelDrawerAdapter = (ChannelDrawerAdapter) this.target;
                SibarugaDrawerChannelListView sibarugaDrawerChannelListView = channelDrawerAdapter.channelListView;
                if (sibarugaDrawerChannelListView.touching) {
                    sibarugaDrawerChannelListView.pendingRefresh = true;
                    return;
                } else {
                    channelDrawerAdapter.rebuildChannels();
                    channelDrawerAdapter.notifyDataSetInvalidated();
                    return;
                }
            case 3:
                // The tab and pager rebuilds are not public API; a new layout pass is requested.
                ((TabLayout) this.target).requestLayout();
                return;
            default:
                ((ViewPager) this.target).requestLayout();
                return;
        }
    }
}
