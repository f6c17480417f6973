package dk.galbemex.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.TextMessage;
import dk.galbemex.User;
import dk.galbemex.UserAccount;
import dk.galbemex.backend.SibarugaTeamTalkService;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ActivityState;
import unnamed.AppPermission;
import unnamed.ChannelListAdapter;
import unnamed.ChatHost;
import unnamed.ClickActionHandler;
import unnamed.CommandCompletion;
import unnamed.DialogClickHandler;
import unnamed.ItemActionListener;
import unnamed.MicGainConverter;
import unnamed.MicGainSeekBarListener;
import unnamed.PttWindowCallback;
import unnamed.ReactionDispatcher;
import unnamed.TextMessageListener;
import unnamed.ToolbarClickListener;
import unnamed.SibarugaApi;

/**
 * The room: binds the voice service, lists the users of the current channel and hosts the PTT
 * controls. While bound, the service calls the on... hooks below on the main thread.
 */
public class MainActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, ItemActionListener, TextMessageListener {

    public final ActivityState activityState = new ActivityState(this);
    /**
     * The channel the list shows, and the channel the last channel menu was opened for.
     */
    public Channel currentChannel, selectedChannel;
    public User selectedUser;
    public final ArrayList<Integer> selectedUsers = new ArrayList<>();
    public HashMap<Integer, User> userMap = new HashMap<>();
    public ChannelListAdapter channelListAdapter;
    public final HashMap<Integer, CommandCompletion> pendingCommands = new HashMap<>();
    public final ReactionDispatcher reactionDispatcher = new ReactionDispatcher();
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public CountDownTimer statusTimer;

    public interface ActionHandler {
        void handleClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        channelListAdapter = new ChannelListAdapter(this);
        ((SibarugaChannelListView) findViewById(R.id.listChannels)).setAdapter(channelListAdapter);
        findViewById(R.id.speakerBtn).setOnClickListener(new ClickActionHandler(this, 1, findViewById(R.id.speakerVolume)));
        findViewById(R.id.overflowBtn).setOnClickListener(new ClickActionHandler(this, 6, findViewById(R.id.overflowBtn)));
        getWindow().setCallback(new PttWindowCallback(getWindow().getCallback(), this));
        MicGainSeekBarListener.bind(this);
        bindService(new Intent(this, SibarugaTeamTalkService.class), activityState, BIND_AUTO_CREATE);
    }

    /**
     * Shows the gain stored meanwhile (in the settings), and asks for the Bluetooth permission
     * while the headset setting is on.
     */
    @Override
    public void onResume() {
        super.onResume();
        MicGainSeekBarListener.show(this);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bluetooth_headset_checkbox", false)) {
            AppPermission.BLUETOOTH.checkAndRequest(this, false);
        }
    }

    /** Once the Bluetooth permission is granted, the service takes the headset up again. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (AppPermission.handlePermissionResult(this, requestCode, grantResults) == AppPermission.BLUETOOTH && getService() != null) {
            getService().stopHeadset();
            getService().followHeadsetSetting();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View toolbar = SibarugaApi.findToolbar(getWindow().getDecorView());
        if (toolbar != null) toolbar.setOnClickListener(new ToolbarClickListener(this, 0));
    }

    @Override
    public void onDestroy() {
        if (statusTimer != null) statusTimer.cancel();
        unbindService(activityState);
        activityState.onServiceDisconnected(null);
        super.onDestroy();
    }

    public ChatHost getService() {
        return activityState.connected ? activityState.getService() : null;
    }

    public TeamTalkBase getClient() {
        ChatHost service = getService();
        return service == null ? null : service.teamTalk;
    }

    public SibarugaCollapsiblePanel getSidePanel() {
        return findViewById(R.id.pttPanel);
    }

    /**
     * Shows or hides the PTT panel as its expanded flag says.
     */
    public void refreshSidePanel() {
        getSidePanel().setVisibility(getSidePanel().isExpanded() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onServiceConnected(ChatHost service) {
        if (currentChannel == null) currentChannel = service.channelsById.get(service.teamTalk.getMyChannelID());
        onSessionChanged();
    }

    @Override
    public void onServiceDisconnected(ChatHost service) {
        refreshViews();
    }

    @Override
    public void onLoginComplete(int cmdId, UserAccount account) {
        onSessionChanged();
    }

    @Override
    public void onChannelNew(Channel channel) {
        refreshViews();
    }

    @Override
    public void onChannelUpdated(Channel channel) {
        refreshViews();
    }

    /**
     * A user joined a channel; the own user joining moves the list to that channel.
     */
    @Override
    public void onUserJoinedChannel(User user) {
        if (getClient() != null && user.nUserID == getClient().getMyUserID()) {
            currentChannel = getService().channelsById.get(user.nChannelID);
            selectedUsers.clear();
        }
        refreshViews();
    }

    @Override
    public void onUserLeftChannel(int channelId, User user) {
        refreshViews();
    }

    @Override
    public void onRefreshRequested(long time) {
        refreshViews();
    }

    @Override
    public void onUserListChanged(User user) {
        refreshViews();
    }

    @Override
    public void onSessionChanged() {
        refreshViews();
    }

    /** Stage reactions of the channel's users come as custom messages. */
    @Override
    public void onTextMessage(TextMessage message) {
        reactionDispatcher.receive(this, message);
    }

    /**
     * The connection to the server is gone: nothing is selected any more.
     */
    @Override
    public void onSessionReset() {
        currentChannel = selectedChannel = null;
        selectedUser = null;
        selectedUsers.clear();
        refreshViews();
    }

    /**
     * Returns true when back was handled; false lets the default back run.
     */
    public boolean handleBackPressed() {
        return false;
    }

    public void refreshViews() {
        if (channelListAdapter != null) channelListAdapter.notifyDataSetChanged();
        updateSpeakerButton(findViewById(R.id.speakerBtn));
        invalidateOptionsMenu();
    }

    public void updateSpeakerButton(ImageButton button) {
        ChatHost service = getService();
        boolean muted = service != null && service.isSpeakerMuted();
        button.setImageResource(muted ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
        TextView label = findViewById(R.id.speakerVolume);
        if (service != null && getClient() != null) {
            label.setText((muted ? 0 : MicGainConverter.volumeToPercent(getClient().getSoundOutputVolume())) + "%");
        }
    }

    /**
     * Refreshes the speaker state once a second until cancelled.
     */
    public void startStatusTimer() {
        statusTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long left) {
                updateSpeakerButton(findViewById(R.id.speakerBtn));
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * The list shows the chosen channel; null shows the own channel. The choice is also the
     * channel the menus act on.
     */
    public void selectChannel(Channel channel) {
        currentChannel = selectedChannel = channel;
        if (channelListAdapter != null) channelListAdapter.notifyDataSetChanged();
    }

    /**
     * A channel with a password asks for it first.
     */
    public void joinChannel(Channel channel) {
        if (!channel.bPassword) {
            joinChannel(channel, channel.szPassword == null ? "" : channel.szPassword);
            return;
        }
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this).setTitle(channel.szName).setMessage("Masukkan password channel").setView(input)
                .setPositiveButton("GABUNG", new DialogClickHandler(this, input, channel, 2))
                .setNegativeButton("BATAL", null).show();
    }

    public void joinChannel(Channel channel, String password) {
        if (getClient() == null) return;
        int cmdId = getClient().doJoinChannelByID(channel.nChannelID, password);
        if (cmdId > 0) pendingCommands.put(cmdId, CommandCompletion.CMD_COMPLETE_JOIN);
    }

    /**
     * Stores a new password on the server's channel.
     */
    public void updateChannel(Channel channel, String password) {
        channel.szPassword = password;
        getClient().doUpdateChannel(channel);
    }

    /**
     * Dropped before the list resolves the user roles again.
     */
    public void clearRoleCache() {
        SibarugaRoleBadgeView.roleCache.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Settings, the online users, the media stream and a new channel below the root (the
     * drawer's add-root row) open their screens; the room's subclasses handle the rest.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, PreferencesActivity.class));
        } else if (item.getItemId() == R.id.action_online_users) {
            startActivity(new Intent(this, OnlineUsersActivity.class));
        } else if (item.getItemId() == R.id.action_stream) {
            startActivity(new Intent(this, StreamMediaActivity.class));
        } else if (item.getItemId() == R.id.action_newchannel && getClient() != null) {
            startActivity(new Intent(this, ChannelPropActivity.class).putExtra("parentid", getClient().getRootChannelID()));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The user and channel actions of the list's long-press menus.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        TeamTalkBase client = getClient();
        int id = item.getItemId();
        if (client == null) {
            return false;
        } else if (id == R.id.action_kickchan || id == R.id.action_kicksrv) {
            client.doKickUser(selectedUser.nUserID, id == R.id.action_kickchan ? selectedUser.nChannelID : 0);
        } else if (id == R.id.action_makeop) {
            client.doChannelOp(selectedUser.nUserID, selectedUser.nChannelID,
                    !client.isChannelOperator(selectedUser.nUserID, selectedUser.nChannelID));
        } else if (id == R.id.action_select) {
            if (!selectedUsers.remove((Integer) selectedUser.nUserID)) selectedUsers.add(selectedUser.nUserID);
        } else if (id == R.id.action_remove) {
            client.doRemoveChannel(selectedChannel.nChannelID);
        } else if (id == R.id.action_banchan || id == R.id.action_bansrv) {
            client.doBanUser(selectedUser.nUserID, id == R.id.action_banchan ? selectedUser.nChannelID : 0);
        } else if (id == R.id.action_move) {
            for (int userId : selectedUsers) client.doMoveUser(userId, selectedChannel.nChannelID);
            selectedUsers.clear();
        } else if (id == R.id.action_edit) {
            startActivity(new Intent(this, ChannelPropActivity.class).putExtra("channelid", selectedChannel.nChannelID));
        } else if (STREAM_ITEMS.containsKey(id)) {
            // The classroom's stream rights are kept for the id the menu titles read (65535).
            int stream = STREAM_ITEMS.get(id);
            Integer allowed = selectedChannel.transmitUsers.get(65535);
            selectedChannel.transmitUsers.put(65535, (allowed == null ? 0 : allowed) ^ stream);
            client.doUpdateChannel(selectedChannel);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The classroom items of the channel menu and the stream type bits they switch.
     */
    public static final HashMap<Integer, Integer> STREAM_ITEMS = new HashMap<>();

    static {
        STREAM_ITEMS.put(R.id.action_allowvoice, 1);
        STREAM_ITEMS.put(R.id.action_allowvideo, 2);
        STREAM_ITEMS.put(R.id.action_allowdesktop, 16);
        STREAM_ITEMS.put(R.id.action_allowmedia, 12);
        STREAM_ITEMS.put(R.id.action_allowchanmsg, 64);
    }
}
