/*
 * A label that shows the stored microphone gain as a percentage such as "40%", converted with
 * MicGainConverter. While the mic gain seek bar in the same view tree is being dragged, it shows
 * whatever text it is given instead.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.SoundLevel;

import unnamed.MicGainConverter;
import androidx.appcompat.widget.AppCompatTextView;

public class SibarugaMicGainTextView extends AppCompatTextView {

    public SibarugaMicGainTextView(Context context) {
        super(context, null);
    }

    public SibarugaMicGainTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void setText(CharSequence text, TextView.BufferType type) {
        // Both guards keep the lookup from failing; a missing view or one of another type counts
        // as not touching.
        View seekbarView = getRootView() != null ? getRootView().findViewById(R.id.mic_gainSeekBar) : null;
        SibarugaMicGainSeekBar seekbar = seekbarView instanceof SibarugaMicGainSeekBar ? (SibarugaMicGainSeekBar) seekbarView : null;

        if(seekbar == null || !seekbar.touching) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

            int progress = MicGainConverter.gainToPercent(prefs.getInt("microphonegain", SoundLevel.SOUND_GAIN_DEFAULT));
            // Text passed by the caller is replaced unless the bar is being dragged at that
            // moment.
            text = progress + "%";
        }

        super.setText(text, type);
    }

}
