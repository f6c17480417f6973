/*
 * Applies a channel-property result to ChannelPropActivity, with mode choosing the case. Mode 0
 * finishes a running-text update, 1 finishes the initial fetch, and any other value finishes an
 * overlay update. Every case applies the result only while the activity is not finishing and still
 * shows the channel whose ID was captured. A result for a channel the user has left is therefore
 * dropped.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import dk.galbemex.Channel;
import dk.galbemex.gui.ChannelPropActivity;

public final class ChannelPropUpdateTask implements Runnable {
    public final int mode;
    public final ChannelPropActivity activity;
    public final int channelId;
    public final ChannelPropResult result;

    public ChannelPropUpdateTask(ChannelPropActivity channelPropActivity, int channelId, ChannelPropResult channelPropResult, int mode) {
        this.mode = mode;
        this.activity = channelPropActivity;
        this.channelId = channelId;
        this.result = channelPropResult;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ChannelPropResult r = this.result;
        int chanId = this.channelId;
        ChannelPropActivity act = this.activity;
        switch (mode) {
            case 0:
                if (!act.isFinishing()) {
                    Channel chan = act.channel;
                    if (chan != null && chan.nChannelID == chanId) {
                        // Stops the busy indicator on the running-text controls before applying
                        // the result.
                        ChannelPropActivity.setBusyViews(act.runningTextButton, act.runningTextProgress, false);
                        act.applyResult(r);
                        Toast.makeText(act, "Running Text CH diperbarui", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
            case 1:
                // Cleared before the checks, so the activity stops counting as fetching even when
                // the result is dropped.
                act.fetching = false;
                if (!act.isFinishing()) {
                    Channel chan = act.channel;
                    if (chan == null || chan.nChannelID != chanId) {
                        break;
                    } else if (!r.available) {
                        // An unavailable result hides the running-text option instead of being
                        // applied, and resultLoaded stays unchanged.
                        View runningOption = act.runningTextOption;
                        if (runningOption != null) {
                            runningOption.setVisibility(View.GONE);
                            break;
                        }
                    } else {
                        act.resultLoaded = true;
                        act.applyResult(r);
                        break;
                    }
                }
                break;
            default:
                if (!act.isFinishing()) {
                    Channel chan = act.channel;
                    if (chan != null && chan.nChannelID == chanId) {
                        // Same steps as mode 0, but for the overlay controls.
                        ChannelPropActivity.setBusyViews(act.overlayButton, act.overlayProgress, false);
                        act.applyResult(r);
                        Toast.makeText(act, "Overlay CH diperbarui", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
        }
    }
}
