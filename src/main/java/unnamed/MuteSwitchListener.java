package unnamed;

import android.widget.CompoundButton;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;

/**
 * The "Diamkan Suara" switch of the user dialog: mutes or unmutes that user's voice on this
 * client only.
 */
public final class MuteSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final User user;

    public MuteSwitchListener(MainActivity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        TeamTalkBase client = activity.getClient();
        if (client != null) client.setUserMute(user.nUserID, 1, checked);
    }
}
