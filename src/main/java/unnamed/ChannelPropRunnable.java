package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import dk.galbemex.gui.ChannelPropActivity;

/**
 * Reports a backend step of the channel screen on its UI thread: mode 0 the moderator's edit was
 * taken, 1 the presentation could not be read, 2 the channel number was saved.
 */
public final class ChannelPropRunnable implements Runnable {
    public final ChannelPropActivity activity;
    public final int mode;

    public ChannelPropRunnable(ChannelPropActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        ChannelPropActivity activity = this.activity;
        switch (mode) {
            case 1:
                activity.fetching = false;
                if (activity.runningTextOption != null) activity.runningTextOption.setVisibility(View.GONE);
                return;
            default:
                Toast.makeText(activity, mode == 0 ? "Channel diperbarui" : "Channel tersimpan", Toast.LENGTH_SHORT).show();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
        }
    }
}
