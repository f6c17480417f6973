package dk.galbemex.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.latimjong.tt5.R;

import dk.galbemex.User;
import dk.galbemex.backend.SibarugaTeamTalkService;

import java.util.ArrayList;

import unnamed.ActivityState;
import unnamed.ChatHost;
import unnamed.CompatUtil;
import unnamed.ItemActionListener;
import unnamed.OnlineUsersAdapter;

/**
 * Everybody logged in to the server, with their channel; the list follows logins, logouts and
 * changes while the screen is open.
 */
public class OnlineUsersActivity extends AppCompatActivity implements ItemActionListener {
    public final ActivityState activityState = new ActivityState(this);
    public final ArrayList<User> users = new ArrayList<>();
    public OnlineUsersAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_users);
        CompatUtil.applyWindowInsets(this);
        adapter = new OnlineUsersAdapter(this, this, users);
        ((ListView) findViewById(R.id.online_users_list)).setAdapter(adapter);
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
        ((SibarugaOnlineUsersBackgroundLayout) findViewById(R.id.online_users_root)).setChannelId(service.teamTalk.getMyChannelID());
        onSessionChanged();
    }

    @Override
    public void onServiceDisconnected(ChatHost service) {
    }

    /** Lists the service's users again. */
    @Override
    public void onSessionChanged() {
        ChatHost service = activityState.getService();
        users.clear();
        if (service != null) users.addAll(service.usersById.values());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserListChanged(User user) {
        onSessionChanged();
    }

    @Override
    public void onUserJoinedChannel(User user) {
        onSessionChanged();
    }

    @Override
    public void onUserLeftChannel(int channelId, User user) {
        onSessionChanged();
    }

    @Override
    public void onUserStateChanged(User user) {
        onSessionChanged();
    }
}
