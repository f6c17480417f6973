/*
 * Runs one of three repeating jobs for SibarugaPresentationLayout on its mainHandler, chosen by
 * mode. Mode 0 refreshes speaker info every 10 s. Mode 1 polls every 250 ms for a change of the
 * current channel and resets the layout when it changes. Other modes retry every 250 ms until
 * MainActivity's channel list adapter exists and can be attached to the drawer list. Each job
 * stops reposting itself once the layout is no longer attached.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.latimjong.tt5.R;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaPresentationLayout;

public final class PresentationUpdateTask implements Runnable {
    public final int mode;
    public final SibarugaPresentationLayout layout;

    public PresentationUpdateTask(SibarugaPresentationLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        SibarugaPresentationLayout layout = this.layout;
        switch (mode) {
            case 0:
                layout.refreshSpeakerInfo();
                if (layout.attached) {
                    layout.mainHandler.postDelayed(this, 10000);
                }
                break;
            case 1:
                PresentationUpdateTask refreshTask = layout.iconsRunnable;
                Handler handler = layout.mainHandler;
                if (layout.attached) {
                    int chanId = layout.currentChannelId();
                    layout.updateIcons(chanId);
                    int previousId = layout.lastChannelId;
                    // Integer.MIN_VALUE marks that no channel has been seen yet, so the first poll
                    // records the channel without a reset.
                    if (previousId == Integer.MIN_VALUE) {
                        layout.lastChannelId = chanId;
                    } else if (chanId != previousId) {
                        layout.lastChannelId = chanId;
                        layout.sessionGeneration++;
                        View view = layout.overlay;
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        layout.setBackgroundResource(R.drawable.sibaruga_main_bg);
                        layout.resetSpeakerPanel();
                        layout.removePendingView();
                        // Removing before reposting leaves a single pending copy of the 10 s task,
                        // timed from the switch.
                        handler.removeCallbacks(refreshTask);
                        layout.refreshSpeakerInfo();
                        handler.postDelayed(refreshTask, 10000);
                    }
                    handler.postDelayed(this, 250);
                    break;
                }
                break;
            default:
                // Uses isAttachedToWindow here, not the attached flag the other modes check.
                if (layout.isAttachedToWindow()) {
                    if (layout.drawerChannelList != null) {
                        Context context = layout.getContext();
                        if (context instanceof MainActivity) {
                            ChannelListAdapter channelListAdapter = ((MainActivity) context).channelListAdapter;
                            // Until MainActivity has an adapter, the task reposts itself below;
                            // once the adapter is set, the add-root view is shown only with admin
                            // rights and polling ends.
                            if (channelListAdapter != null) {
                                layout.drawerChannelList.setAdapter(channelListAdapter);
                                View view2 = layout.drawerAddRoot;
                                if (view2 != null) {
                                    view2.setVisibility(layout.hasAdminRights() ? View.VISIBLE : View.GONE);
                                }
                                break;
                            }
                        }
                        layout.mainHandler.postDelayed(this, 250);
                        break;
                    }
                }
                break;
        }
    }
}
