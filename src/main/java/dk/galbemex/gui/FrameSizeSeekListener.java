/*
 * Keeps a frame-size seek bar in step with its label and with a spinner whose values are read
 * through the owner's frameSizeTable. Each move shows progress plus 20 as msec and resets the
 * spinner when its selected value no longer fits the new size.
 */
package dk.galbemex.gui;

import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public final class FrameSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView label;
    public final Spinner spinner;
    public final AudioCodecActivity.CodecSettings owner;

    public FrameSizeSeekListener(AudioCodecActivity.CodecSettings owner, TextView label, Spinner spinner) {
        this.label = label;
        this.spinner = spinner;
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int framesize = progress + 20; // Get msec value
        label.setText(framesize + " msec");
        AudioCodecActivity.CodecSettings codecSettings = owner;
        int selected = codecSettings.frameSizeTable.getValue(spinner.getSelectedItemPosition(), 0);
        // With progress 110 the size is 130 msec: a spinner value of 0 moves to the entry for 120.
        // At 60 msec a spinner value of 80 moves to the entry for 0.
        if(framesize > 120 && selected == 0) {
            spinner.setSelection(codecSettings.frameSizeTable.getIndex(120, 0));
        } else if(selected > framesize) {
            spinner.setSelection(codecSettings.frameSizeTable.getIndex(0, 0));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
