/*
 * A mic gain seek bar whose displayed position always comes from the stored "microphonegain"
 * preference, converted to a percentage, unless the user is currently dragging it. A flag raised
 * around each touch event lets user-driven changes through, and every value is clamped to 0..100.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import dk.galbemex.SoundLevel;

import unnamed.MicGainConverter;
import androidx.appcompat.widget.AppCompatSeekBar;

public class SibarugaMicGainSeekBar extends AppCompatSeekBar {

    // True while the user is dragging the bar
    public boolean touching;

    public SibarugaMicGainSeekBar(Context context) {
        super(context, null);
    }

    public SibarugaMicGainSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The flag is raised only while super handles this one event, so any setProgress call made
        // inside it keeps the user's value.
        touching = true;
        try {
            return super.onTouchEvent(event);
        } finally {
            touching = false;
        }
    }

    @Override
    public void setProgress(int progress) {
        // Outside a touch, whatever value is passed is replaced by the stored gain, so
        // programmatic updates always show the saved preference.
        if(!touching) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            progress = MicGainConverter.gainToPercent(prefs.getInt("microphonegain", SoundLevel.SOUND_GAIN_DEFAULT));
        }

        progress = Math.max(progress, 0);
        progress = Math.min(progress, 100);

        super.setProgress(progress);
    }

}
