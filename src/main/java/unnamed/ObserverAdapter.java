package unnamed;

import android.database.DataSetObserver;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dk.galbemex.gui.SibarugaDrawerChannelListView;

/**
 * One observer class serves several targets. The kind fixes the target type: 0 CursorListAdapter,
 * 1 DropdownPopupHelper, 2 ChannelDrawerAdapter, 3 TabLayout, any other ViewPager. A mismatched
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
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                CursorListAdapter cursorListAdapter = (CursorListAdapter) obj;
                // dataValid follows the observed data, so the adapter knows whether it may read
                // it.
                cursorListAdapter.dataValid = true;
                cursorListAdapter.notifyDataSetChanged();
                return;
            case 1:
                DropdownPopupHelper dropdownPopupHelper = (DropdownPopupHelper) obj;
                // Only an already open popup is shown again, so data changes never open it.
                if (!dropdownPopupHelper.popupWindow.isShowing()) {
                    return;
                }
                dropdownPopupHelper.show();
                return;
            case 2:
                ChannelDrawerAdapter channelDrawerAdapter = (ChannelDrawerAdapter) obj;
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
                ((TabLayout) obj).e();
                return;
            default:
                ((ViewPager) obj).e();
                return;
        }
    }

    @Override // android.database.DataSetObserver
    public final void onInvalidated() {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                CursorListAdapter cursorListAdapter = (CursorListAdapter) obj;
                cursorListAdapter.dataValid = false;
                cursorListAdapter.notifyDataSetInvalidated();
                return;
            case 1:
                ((DropdownPopupHelper) obj).dismiss();
                return;
            case 2:
                ChannelDrawerAdapter channelDrawerAdapter = (ChannelDrawerAdapter) obj;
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
                ((TabLayout) obj).e();
                return;
            default:
                ((ViewPager) obj).e();
                return;
        }
    }
}
