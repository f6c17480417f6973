package unnamed;

import android.widget.SeekBar;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;

/**
 * The "Volume Suara" slider of the user dialog: sets that user's voice volume on this client,
 * also when DEFAULT moves the slider.
 */
public final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final User user;

    public VolumeSeekBarListener(MainActivity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        TeamTalkBase client = activity.getClient();
        if (client != null) client.setUserVolume(user.nUserID, 1, MicGainConverter.toVolume(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
