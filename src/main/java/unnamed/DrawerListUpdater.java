/*
 * Refreshes channel icons in the drawer list and runs on the list's main handler. Mode 0 does a
 * one-shot refresh and re-posts itself every 500 ms while the user is touching the list. Other
 * modes run a repeating 30 s tick that may start a background sync, refreshes icons, and resyncs
 * visible channels at most once per 60 s. Both modes share refreshStartMs with the list view, and
 * the tick also uses pendingUpdate and retryStartMs to throttle syncs.
 */
package unnamed;

import dk.galbemex.gui.SibarugaDrawerChannelListView;

/**
 * Runnable untuk memperbarui ikon channel di drawer listView.
 * Mode 0: refresh sekali (ditunda selama list disentuh); mode lain: tick berkala tiap 30 detik.
 */
public final class DrawerListUpdater implements Runnable {
    public final int mode;
    public final SibarugaDrawerChannelListView listView;

    public DrawerListUpdater(SibarugaDrawerChannelListView listView, int mode) {
        this.mode = mode;
        this.listView = listView;
    }

    @Override
    public final void run() {
        SibarugaDrawerChannelListView listView = this.listView;
        switch (mode) {
            case 0:
                // If the list is detached, has no adapter or shows no rows, the refresh is dropped
                // and not retried.
                if (listView.attached && listView.channelAdapter != null && listView.getChildCount() != 0) {
                    // Selama list disentuh, coba lagi 500 ms kemudian.
                    if (listView.touching) {
                        listView.mainHandler.postDelayed(this, 500L);
                    } else {
                        listView.updateVisibleIcons();
                        listView.syncVisibleChannels();
                        // Recording the time here lets the periodic tick skip its own resync for
                        // the next 60 s.
                        listView.refreshStartMs = System.currentTimeMillis();
                    }
                }
                return;
            default: {
                long now = System.currentTimeMillis();
                // pendingUpdate blocks a second sync from starting while this one is queued; this
                // tick sets it but never clears it. With now = 100000, the next sync is allowed
                // from 130000. An empty guest token skips the sync.
                if (!listView.pendingUpdate && now >= listView.retryStartMs
                        && listView.getCount() > 0 && !listView.getGuestToken().isEmpty()) {
                    listView.pendingUpdate = true;
                    listView.retryStartMs = now + 30000L;
                    SibarugaDrawerChannelListView.syncExecutor.execute(new DrawerSyncTask(listView, 0));
                }
                listView.updateVisibleIcons();
                long current = System.currentTimeMillis();
                long last = listView.refreshStartMs;
                // A refreshStartMs of 0 means never refreshed. Otherwise visible channels are
                // resynced at most once per 60 s.
                if ((last == 0L || current - last >= 60000L)
                        && listView.channelAdapter != null && listView.getChildCount() > 0) {
                    listView.refreshStartMs = current;
                    listView.syncVisibleChannels();
                }
                // Once the list is detached the tick stops rescheduling itself, which ends the
                // cycle.
                if (listView.attached) {
                    listView.mainHandler.postDelayed(this, 30000L);
                }
                return;
            }
        }
    }
}
