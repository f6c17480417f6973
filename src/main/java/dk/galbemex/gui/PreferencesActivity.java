package dk.galbemex.gui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.latimjong.tt5.R;

import unnamed.CompatUtil;
import unnamed.MicGainSeekBarListener;

/**
 * The settings: the options the app reads, the hardware PTT key, and the microphone gain, which
 * the room's gain views show.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        addPreferencesFromResource(R.xml.preferences);
        CompatUtil.applyWindowInsets(this);
        MicGainSeekBarListener.bind(this);
    }
}
