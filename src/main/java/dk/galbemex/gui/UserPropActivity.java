/*
 * Shows one user's nickname, username, status, channel and client version from the bound voice
 * service. The fields are filled once on connect and again whenever the service reports a state
 * change for that same user. Changes reported for other users are ignored.
 */
package dk.galbemex.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.backend.SibarugaTeamTalkService;

import unnamed.ActivityState;
import unnamed.ChatHost;
import unnamed.CompatUtil;
import unnamed.ItemActionListener;
import unnamed.MicGainConverter;

/**
 * The properties of one user of the server (extra "userid"), as the voice service knows them.
 */
public class UserPropActivity extends AppCompatActivity implements ItemActionListener {
    public final ActivityState activityState = new ActivityState(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_prop);
        CompatUtil.applyWindowInsets(this);
        bindService(new Intent(this, SibarugaTeamTalkService.class), activityState, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(activityState);
        activityState.onServiceDisconnected(null);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ChatHost service) {
        // Looks the user up by the "userid" extra; an id that is not logged in gives null, which
        // onUserStateChanged ignores.
        onUserStateChanged(service.usersById.get(getIntent().getIntExtra("userid", 0)));
    }

    @Override
    public void onServiceDisconnected(ChatHost service) {
    }

    /**
     * uVersion holds major, minor and patch in its three low bytes, so 0x050A03 is shown as 5.10.3
     * after the client name.
     */
    @Override
    public void onUserStateChanged(User user) {
        // A null user, or an update about someone else, leaves the view unchanged.
        if (user == null || user.nUserID != getIntent().getIntExtra("userid", 0)) return;
        // A channel id that is not in channelsById is shown as "-".
        Channel channel = activityState.getService().channelsById.get(user.nChannelID);
        ((TextView) findViewById(R.id.userprop_nickname)).setText(MicGainConverter.getDisplayName(this, user));
        ((TextView) findViewById(R.id.userprop_username)).setText(user.szUsername);
        ((TextView) findViewById(R.id.userprop_status)).setText(user.szStatusMsg);
        ((TextView) findViewById(R.id.userprop_channel)).setText(channel == null ? "-" : channel.szName);
        ((TextView) findViewById(R.id.userprop_client)).setText(user.szClientName + " " + ((user.uVersion >> 16) & 255) + "." + ((user.uVersion >> 8) & 255) + "." + (user.uVersion & 255));
    }
}
