/*
 * Shows a long Toast after a failed save on the channel properties screen, choosing the message
 * and which controls to re-enable by kind. Each message ends with ChannelPropActivity.errorMessage
 * of the stored exception.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import dk.galbemex.gui.ChannelPropActivity;

public final class ChannelSaveErrorToast implements Runnable {
    public final int kind;   // 0 = channel update failed, 1 = running text save failed, 2 = overlay save failed, other = channel number save failed
    public final ChannelPropActivity activity;   // given owner
    public final Exception error;   // exception payload

    public ChannelSaveErrorToast(final ChannelPropActivity activity, final Exception ex, final int kind) {
        this.kind = kind;
        this.activity = activity;
        error = ex;
    }

    @Override
    public void run() {

        // Any kind other than 0, 1 or 2, including negative values, falls here; it re-enables
        // saveButton when that view exists.
        switch (kind) {
            default:
                final View view = activity.saveButton;
                if (view != null) {
                    view.setEnabled(true);
                }
                Toast.makeText(activity, "Properti TeamTalk tersimpan, tetapi Nomor CH gagal: " + ChannelPropActivity.errorMessage(error), Toast.LENGTH_LONG).show();
                return;
            case 0:
                // Kind 0 only shows the message and resets no view.
                Toast.makeText(activity, "Gagal memperbarui channel: " + ChannelPropActivity.errorMessage(error), Toast.LENGTH_LONG).show();
                return;
            case 1:
                // The running-text control and its progress view leave their busy state before the
                // message appears.
                ChannelPropActivity.setBusyViews(activity.runningTextButton, activity.runningTextProgress, false);
                Toast.makeText(activity, "Gagal menyimpan Running Text CH: " + ChannelPropActivity.errorMessage(error), Toast.LENGTH_LONG).show();
                return;
            case 2:
                // Same as kind 1, but for the overlay control and its progress view.
                ChannelPropActivity.setBusyViews(activity.overlayButton, activity.overlayProgress, false);
                Toast.makeText(activity, "Gagal menyimpan overlay CH: " + ChannelPropActivity.errorMessage(error), Toast.LENGTH_LONG).show();
                return;
        }
    }

}
