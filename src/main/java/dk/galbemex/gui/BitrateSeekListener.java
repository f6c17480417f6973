/*
 * Shows a seek bar's position as a bitrate label, offsetting progress by 6 so position 0 reads "6
 * kbit/s"; touch start and stop are ignored.
 */
package dk.galbemex.gui;

import android.widget.SeekBar;
import android.widget.TextView;

public final class BitrateSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView label;

    public BitrateSeekListener(TextView label) {
        this.label = label;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 26 gives "32 kbit/s".
        String bitlabel = (progress+6) + " kbit/s";
        label.setText(bitlabel);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
