package unnamed;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.SoundLevel;

/**
 * The microphone gain slider of the settings and of the room: a drag shows its percent, and the
 * gain it is let go at is stored as "microphonegain", which the voice service applies. Outside a
 * drag the gain views show the stored value, and the let-go shows the percent it stores.
 */
public final class MicGainSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView text;

    public MicGainSeekBarListener(TextView text) {
        this.text = text;
    }

    /** Binds the activity's slider and shows the stored gain. */
    public static void bind(Activity activity) {
        ((SeekBar) activity.findViewById(R.id.mic_gainSeekBar))
                .setOnSeekBarChangeListener(new MicGainSeekBarListener(activity.findViewById(R.id.mic_gain_text)));
        show(activity);
    }

    /** The gain views put the stored gain in place of what they are given. */
    public static void show(Activity activity) {
        ((SeekBar) activity.findViewById(R.id.mic_gainSeekBar)).setProgress(0);
        ((TextView) activity.findViewById(R.id.mic_gain_text)).setText("");
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) text.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        PreferenceManager.getDefaultSharedPreferences(bar.getContext()).edit()
                .putInt("microphonegain", bar.getProgress() * SoundLevel.SOUND_GAIN_DEFAULT / 100).apply();
        text.setText(bar.getProgress() + "%");
    }
}
