package dk.galbemex.gui;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.SoundLevel;

import unnamed.CompatUtil;

/**
 * The settings: the options the app reads, the hardware PTT key, and the microphone gain, which
 * the room's gain views show.
 */
public class PreferencesActivity extends PreferenceActivity implements SeekBar.OnSeekBarChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        addPreferencesFromResource(R.xml.preferences);
        CompatUtil.applyWindowInsets(this);
        SeekBar gain = findViewById(R.id.mic_gainSeekBar);
        gain.setProgress(0);
        gain.setOnSeekBarChangeListener(this);
        ((TextView) findViewById(R.id.mic_gain_text)).setText("");
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) ((TextView) findViewById(R.id.mic_gain_text)).setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    /** Stores the gain the slider was let go at. */
    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("microphonegain", bar.getProgress() * SoundLevel.SOUND_GAIN_DEFAULT / 100).apply();
        ((TextView) findViewById(R.id.mic_gain_text)).setText("");
    }
}
