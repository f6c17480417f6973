/*
 * One connect call starts a chain that pumps every POLL_MS on the main looper. Each pump takes the
 * client's queued messages through dispatch, which updates the user, channel and transfer maps,
 * runs the subclass hooks, tells the bound listeners and then calls onStateRefresh. The pump posts
 * itself again while the client reports any flag set. A failed or lost connection posts
 * reconnectRunnable after RECONNECT_MS while the reconnect flag holds, and cancelReconnect, a
 * kick, an encryption error or a refused login clears that flag. When a login succeeds, the
 * channel saved in session is joined again.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.latimjong.tt5.R;

import dk.galbemex.AudioBlock;
import dk.galbemex.Channel;
import dk.galbemex.FileTransfer;
import dk.galbemex.MediaFileInfo;
import dk.galbemex.SoundLevel;
import dk.galbemex.TTMessage;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.UserAccount;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The voice service: owns the client, connects to {@link #serverEntry} and logs in, pumps the
 * client's events on the main thread into its maps, its hooks and the bound activities, and
 * reconnects after a lost connection until told not to. The subclass gives the hooks that the
 * events run (onDisconnect, onUserJoined, onUserLeft, onTransmitChanged). The microphone gain and
 * the Bluetooth headset follow their settings while it runs.
 */
public abstract class ChatHost extends Service implements ScoListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Sent to the server as the client name in every doLogin.
     */
    public static final String CLIENT_NAME = "Sibaruga Android";
    /**
     * POLL_MS is the gap between two pumps; RECONNECT_MS is the wait before a retry after a failed
     * or lost connection.
     */
    static final long POLL_MS = 50, RECONNECT_MS = 5000;

    public TeamTalkBase teamTalk;
    public ServerEntry serverEntry;
    /**
     * Filled by USER_LOGIN and USER_UPDATE and emptied by USER_LOGOUT; isVoiceActive and
     * receiveText look users up here.
     */
    public final HashMap<Integer, User> usersById = new HashMap<>();
    public final HashMap<Integer, Channel> channelsById = new HashMap<>();
    public final HashMap<Integer, String> accountCache = new HashMap<>();
    public final HashMap<Integer, FileTransfer> fileTransfers = new HashMap<>();
    /**
     * Private histories keyed by the sender's user id, created on first use by getUserMessages.
     */
    public final HashMap<Integer, Vector<ClientEvent>> textMessages = new HashMap<>();
    public final Vector<User> bannedUsers = new Vector<>();
    /**
     * The chat list for every message type other than 1 and 4, returned by chatItems.
     */
    public final Vector<ClientEvent> sessionLogs = new Vector<>();
    public final ArrayDeque<ServiceEvent> events = new ArrayDeque<>();
    /** The activities bound through an {@link ActivityState}. */
    public final List<ItemActionListener> listeners = new CopyOnWriteArrayList<>();
    public final Session session = new Session();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by connect and then by pump itself, so only one chain runs as long as connect removes
     * the old one first.
     */
    public final Runnable pollRunnable = this::pump;
    /** A retry that the client refuses is tried again later. */
    public final Runnable reconnectRunnable = () -> { if (!connect()) scheduleReconnect(); };
    /**
     * currentChannel is replaced by the newer object on CHANNEL_UPDATE; pendingChannel is the
     * channel that loginComplete asked to join.
     */
    public Channel currentChannel, pendingChannel;
    public MediaFileInfo mediaFileInfo;
    public BluetoothScoManager scoManager;
    /**
     * connected is set on CONNECTED and cleared by disconnectServer.
     */
    public boolean connected, handedOff, inputOpen, outputOpen, updatePending;
    /**
     * audioBlockUserId is 0 while no user's audio blocks are subscribed; talkingUserId is the user
     * of the last measured block.
     */
    public volatile int talkingUserId, audioBlockUserId;
    public volatile float voiceLevel;
    public volatile long voiceLevelTime;
    /**
     * reconnect gates scheduleReconnect; transmitting is kept equal to the client's voice
     * transmission by pump.
     */
    boolean reconnect, transmitting, speakerMuted;
    /** The RX block's mute (ChannelPolicyClient); the speaker button's is speakerMuted. */
    public boolean outputMuted;
    PowerManager.WakeLock wakeLock;
    /**
     * The command id that doLogin returned; CMD_SUCCESS and CMD_ERROR whose nSource matches it
     * complete or fail the login.
     */
    int loginCmdId;

    /** The channel to rejoin after a reconnect. */
    public static final class Session {
        /**
         * With keepChannel false, loginComplete joins no channel.
         */
        public boolean keepChannel = true;
        public String channelPath, channelPassword;
    }

    /** Creates the client, and the Bluetooth headset handling when the setting asks for it. */
    @Override
    public void onCreate() {
        super.onCreate();
        teamTalk = new TeamTalkBase();
        followHeadsetSetting();
        // The registration lets a change of gain or headset setting take effect while the service
        // runs; onDestroy removes it.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("microphonegain".equals(key)) applyInputGain();
        else if ("bluetooth_headset_checkbox".equals(key)) followHeadsetSetting();
    }

    /** Starts the Bluetooth headset handling when the setting is on and stops it when it is off. */
    public void followHeadsetSetting() {
        // The setting defaults to off, so the headset is only used after the user turns it on.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bluetooth_headset_checkbox", false)) {
            stopHeadset();
        } else if (scoManager == null && BluetoothAdapter.getDefaultAdapter() != null) {
            scoManager = new BluetoothScoManager(this);
            scoManager.scoListeners.add(this);
            scoManager.bluetoothAdapter.getProfileProxy(this, scoManager.headsetListener, BluetoothProfile.HEADSET);
        }
    }

    public void stopHeadset() {
        if (scoManager == null) return;
        scoManager.stop();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // is tied to scoRequested.
        if (scoManager.scoRequested) unregisterReceiver(scoManager.headsetStateReceiver);
        scoManager = null;
    }

    /** The client's microphone gain is the stored "microphonegain". */
    void applyInputGain() {
        // Falls back to SOUND_GAIN_DEFAULT when the gain was never stored.
        teamTalk.setSoundInputGainLevel(PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("microphonegain", SoundLevel.SOUND_GAIN_DEFAULT));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        // Reconnects are cancelled first, so no retry is posted after the service is gone.
        cancelReconnect();
        onDisconnect();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        stopHeadset();
        super.onDestroy();
    }

    /** Starts connecting to serverEntry; false when there is none or the client refuses. */
    public boolean connect() {
        ServerEntry entry = serverEntry;
        if (entry == null) return false;
        // Any flag still set means an earlier connection exists; it is reset, with the listeners
        // told, before the new connect.
        if (teamTalk.getFlags() != 0) disconnectServer();
        reconnect = true;
        if (!teamTalk.connect(entry.host, entry.tcpPort, entry.udpPort, entry.encrypted)) return false;
        // Removing the pending poll first keeps two poll chains from running at once.
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, POLL_MS);
        return true;
    }

    public void login() {
        ServerEntry entry = serverEntry;
        // login reads serverEntry without a null check, so it must only follow a successful
        // connect.
        loginCmdId = teamTalk.doLogin(entry.nickname, entry.username, entry.password, CLIENT_NAME);
    }

    public void cancelReconnect() {
        reconnect = false;
        cancelTimers();
    }

    public void cancelTimers() {
        handler.removeCallbacks(reconnectRunnable);
    }

    public void disconnectServer() {
        for (ItemActionListener l : listeners) l.onSessionReset();
        onDisconnect();
        connected = false;
    }

    /** Takes the client's events; the transmitting state follows the client's own transmission too. */
    void pump() {
        for (TTMessage m; (m = teamTalk.getMessage(0)) != null; ) dispatch(m);
        // A change of the client's voice transmission, including one the client makes itself,
        // reaches onTransmitChanged through setTransmitting.
        if (teamTalk.isVoiceTxEnabled() != transmitting) setTransmitting(!transmitting);
        // Once every flag is clear, the chain stops and the messages left in the queue are taken
        // one last time.
        if (teamTalk.getFlags() != 0) handler.postDelayed(pollRunnable, POLL_MS);
        else for (TTMessage m; (m = teamTalk.getMessage(0)) != null; ) dispatch(m);
    }

    void dispatch(TTMessage m) {
        User user = m.user;
        int me = teamTalk.getMyUserID();
        switch (m.nEvent) {
            case TTMessage.CONNECTED:
                connected = true;
                applyOutputMute();
                applyInputGain();
                // The mutes and the gain are applied again on each connect, because the client may
                // have been reset since.
                new TeamTalkMessageHandler(this, this, 0).handle(m);
                break;
            case TTMessage.CONNECT_FAILED:
                Log.i("galbemex", "Connect to " + serverEntry.host + ":" + serverEntry.tcpPort + " failed: " + m.clienterrormsg.szErrorMsg);
                // A failed connect retries after RECONNECT_MS, unless reconnecting was cancelled.
                scheduleReconnect();
                break;
            case TTMessage.CONNECTION_LOST:
                // The session is reset before the retry is scheduled, so listeners never see a
                // stale connection during the wait.
                disconnectServer();
                scheduleReconnect();
                break;
            case TTMessage.ENCRYPTION_ERROR:
                new TeamTalkMessageHandler(this, this, 2).handle(m);
                // An encryption error stops further retries before the session is reset.
                cancelReconnect();
                disconnectServer();
                break;
            case TTMessage.KICKED:
                // A kick only stops retries; the session state is left as it is.
                cancelReconnect();
                break;
            case TTMessage.SERVER_UPDATE:
                new TeamTalkMessageHandler(this, this, 1).handle(m);
                break;
            case TTMessage.CMD_SUCCESS:
                if (m.nSource == loginCmdId) loginComplete();
                break;
            case TTMessage.CMD_ERROR:
                Toast.makeText(this, m.clienterrormsg.szErrorMsg, Toast.LENGTH_LONG).show();
                for (ItemActionListener l : listeners)
                    if (l instanceof ClientErrorListener) ((ClientErrorListener) l).onClientError(m.nSource, m.clienterrormsg);
                // A refused login stops retries and resets the session, so the same credentials
                // are not sent again.
                if (m.nSource == loginCmdId) {
                    cancelReconnect();
                    disconnectServer();
                }
                break;
            case TTMessage.CHANNEL_NEW:
            case TTMessage.CHANNEL_UPDATE:
                channelsById.put(m.channel.nChannelID, m.channel);
                // The stored current channel is replaced, so readers of currentChannel see the
                // updated fields.
                if (currentChannel != null && currentChannel.nChannelID == m.channel.nChannelID) setCurrentChannel(m.channel);
                for (ItemActionListener l : listeners) {
                    if (m.nEvent == TTMessage.CHANNEL_NEW) l.onChannelNew(m.channel);
                    else l.onChannelUpdated(m.channel);
                }
                break;
            case TTMessage.CHANNEL_REMOVE:
                channelsById.remove(m.channel.nChannelID);
                for (ItemActionListener l : listeners) l.onSessionChanged();
                break;
            case TTMessage.USER_LOGIN:
            case TTMessage.USER_LOGOUT:
                if (m.nEvent == TTMessage.USER_LOGIN) usersById.put(user.nUserID, user);
                else usersById.remove(user.nUserID);
                for (ItemActionListener l : listeners) l.onUserListChanged(user);
                break;
            case TTMessage.USER_JOINED:
                onUserJoined(user);
                // The own user's join makes that channel current and ends any audio-block
                // subscription.
                if (user.nUserID == me) onChannelSelected(user.nChannelID);
                for (ItemActionListener l : listeners) l.onUserJoinedChannel(user);
                break;
            case TTMessage.USER_LEFT:
                onUserLeft(m.nSource, user);
                if (user.nUserID == me) onChannelSelected(0);
                // m.nSource is passed on as the channel id that was left.
                for (ItemActionListener l : listeners) l.onUserLeftChannel(m.nSource, user);
                break;
            case TTMessage.USER_UPDATE:
                // An update without a user is skipped, including the onStateRefresh at the end.
                if (user == null) break;
                usersById.put(user.nUserID, user);
                for (ItemActionListener l : listeners) l.onUserStateChanged(user);
                break;
            case TTMessage.USER_TEXTMSG:
                receiveText(m.textmessage);
                break;
            case TTMessage.FILE_TRANSFER:
                // Each transfer's latest state replaces the earlier one under its id; entries are
                // never removed here.
                fileTransfers.put(m.filetransfer.nTransferID, m.filetransfer);
                break;
            case TTMessage.USER_AUDIOBLOCK:
                new TeamTalkMessageHandler(this, this, 3).handle(m);
                break;
            case TTMessage.STREAM_MEDIAFILE:
                new TeamTalkMessageHandler(this, this, 4).handle(m);
                break;
        }
        // Every handled event, and every event of a kind not listed, ends in one refresh of the
        // listeners.
        onStateRefresh();
    }

    void scheduleReconnect() {
        if (reconnect) handler.postDelayed(reconnectRunnable, RECONNECT_MS);
    }

    /** Tells the activities, then goes back to the channel of the last session. */
    void loginComplete() {
        UserAccount account = new UserAccount();
        teamTalk.getMyUserAccount(account);
        for (ItemActionListener l : listeners) l.onLoginComplete(loginCmdId, account);
        // A reconnect without a saved channel path, or with keepChannel off, stays in no channel.
        if (!session.keepChannel || session.channelPath == null || session.channelPath.isEmpty()) return;
        for (Channel channel : channelsById.values()) {
            // Channels are matched by their full path, not by id, since ids can differ after
            // reconnecting; every channel whose path matches gets a join request.
            if (session.channelPath.equals(teamTalk.getChannelPath(channel.nChannelID))) {
                channel.szPassword = session.channelPassword;
                pendingChannel = channel;
                teamTalk.doJoinChannelByID(channel.nChannelID, session.channelPassword);
            }
        }
    }

    /** User (type 1) and custom (4) messages go to that user's history, the others to the chat. */
    void receiveText(dk.galbemex.TextMessage text) {
        ClientEvent event = new ClientEvent(text.nMsgType);
        event.nChannelID = text.nChannelID;
        event.nFromUserID = text.nFromUserID;
        event.nToUserID = text.nToUserID;
        event.szMessage = text.szMessage;
        User from = usersById.get(text.nFromUserID);
        event.senderName = from == null ? "" : from.szNickname;
        // A private message from user 7 goes to textMessages[7]; a channel message goes to
        // sessionLogs.
        if (text.nMsgType == 1 || text.nMsgType == 4) getUserMessages(text.nFromUserID).add(event);
        else chatItems().add(event);
        for (ItemActionListener l : listeners)
            if (l instanceof TextMessageListener) ((TextMessageListener) l).onTextMessage(text);
    }

    public Collection<ServiceEvent> eventQueue() {
        return events;
    }

    public List<ClientEvent> getUserMessages(int userId) {
        Vector<ClientEvent> history = textMessages.get(userId);
        // Created on first use, so callers never get null.
        if (history == null) textMessages.put(userId, history = new Vector<>());
        return history;
    }

    public List<ClientEvent> chatItems() {
        return sessionLogs;
    }

    public boolean isTransmitting() {
        return transmitting;
    }

    public void setTransmitting(boolean transmit) {
        // Nothing happens when the state is unchanged, so the hook runs only on real changes.
        if (transmit == transmitting) return;
        transmitting = transmit;
        onTransmitChanged(transmit);
    }

    public boolean isTransmitEnabled() {
        return teamTalk.isVoiceTxEnabled();
    }

    /** Whether the server shows the own user talking. */
    public boolean isVoiceActive() {
        User me = usersById.get(teamTalk.getMyUserID());
        // Bit 1 of the user state is tested; the own user missing from the map counts as not
        // talking.
        return me != null && (me.uUserState & 1) != 0;
    }

    public boolean isVoiceActivated() {
        return teamTalk.isVoiceActivated();
    }

    public void setVoiceActivated(boolean enable) {
        teamTalk.enableVoiceActivation(enable);
    }

    public boolean isSpeakerMuted() {
        return speakerMuted;
    }

    public void setSpeakerMuted(boolean mute) {
        speakerMuted = mute;
        applyOutputMute();
    }

    public void setOutputMuted(boolean mute) {
        outputMuted = mute;
        applyOutputMute();
    }

    /** The client's sound output stays muted while either mute is set. */
    void applyOutputMute() {
        // Example: speaker unmuted but the RX block muted still leaves output muted.
        teamTalk.setSoundOutputMute(speakerMuted || outputMuted);
    }

    /** Starts taking the audio blocks of that user to show its voice level. */
    public void subscribeUserAudio(int userId) {
        // Asking again for the same user keeps its subscription and does not subscribe twice.
        if (userId == audioBlockUserId) return;
        unsubscribeAudio();
        audioBlockUserId = userId;
        teamTalk.enableAudioBlockEvent(userId, 1, true);
    }

    public void unsubscribeAudio() {
        // Only a user id above 0 has a subscription to turn off.
        if (audioBlockUserId > 0) teamTalk.enableAudioBlockEvent(audioBlockUserId, 1, false);
        audioBlockUserId = 0;
    }

    /** Level 0..1 of a block, from its RMS. */
    public void onUserAudioBlock(int userId, AudioBlock block) {
        if (block == null || block.lpRawAudio == null) return;
        // Samples are 16-bit, two bytes each; an odd last byte is ignored.
        int samples = block.lpRawAudio.length / 2;
        double square = 0;
        for (int i = 0; i < samples; i++) {
            // The low byte is masked to 0..255 and the high byte is shifted up; the short cast
            // restores the sign.
            int s = (short) (block.lpRawAudio[i * 2] & 0xFF | block.lpRawAudio[i * 2 + 1] << 8);
            square += (double) s * s;
        }
        talkingUserId = userId;
        // RMS divided by 32768, capped at 1: samples of ±3277 give 3277/32768 ≈ 0.1, and all
        // samples at -32768 give exactly 1.
        voiceLevel = samples == 0 ? 0 : (float) Math.min(1.0, Math.sqrt(square / samples) / 32768.0);
        voiceLevelTime = SystemClock.uptimeMillis();
    }

    public int inputDeviceIndex() {
        return 0;
    }

    public void notifyTransmit(boolean transmit) {
        // failed is true when transmitting was asked for but the client's voice transmission is
        // not on.
        boolean failed = transmit && !teamTalk.isVoiceTxEnabled();
        for (ItemActionListener l : listeners) l.onVoiceTransmissionChanged(transmit, failed);
    }

    public void setCurrentChannel(Channel channel) {
        currentChannel = channel;
    }

    /**
     * While the own user is in a channel, a partial wake lock keeps voice going with the screen off,
     * and the service runs in the foreground with its notification.
     */
    public void setSessionActive(boolean active) {
        // The wake lock is created once and reused on each call.
        if (wakeLock == null) wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sibaruga:voice");
        // The isHeld checks avoid a second acquire and avoid releasing a lock that is not held,
        // which throws.
        if (active && !wakeLock.isHeld()) wakeLock.acquire();
        else if (!active && wakeLock.isHeld()) wakeLock.release();
        if (active) CompatUtil.startForegroundCompat(this, sessionNotification());
        else stopForeground(true);
    }

    Notification sessionNotification() {
        // From API 26 a notification needs its channel; creating a channel that exists again is
        // harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("voice", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, "voice").setSmallIcon(R.mipmap.ic_launcher_sibaruga)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(serverEntry == null || serverEntry.name == null ? "" : serverEntry.name)
                .setOngoing(true).build();
    }

    public void applyUserAccount(User user) {
        // The cache holds the rights text per user id, replaced on each call.
        accountCache.put(user.nUserID, AccountChecks.rightsFor(user));
    }

    public void removeUserAccount(User user) {
        accountCache.remove(user.nUserID);
    }

    /** Forgets the media file being streamed; notify tells the activities. */
    public void stopStreaming(boolean notify) {
        mediaFileInfo = null;
        // With notify false the stream is forgotten without telling the activities.
        if (notify) for (ItemActionListener l : listeners) l.onSessionChanged();
    }

    public void stopPlayback() {
        unsubscribeAudio();
    }

    public void performPendingUpdate() {
        // The flag is cleared before the refresh, so a listener can set it again during the
        // refresh.
        updatePending = false;
        onStateRefresh();
    }

    // Hooks: the events of the client as the service itself sees them.

    public abstract void onDisconnect();

    public synchronized void onStateRefresh() {
        // Listeners get the elapsedRealtime of the request.
        for (ItemActionListener l : listeners) l.onRefreshRequested(SystemClock.elapsedRealtime());
    }

    /** The own user is now in that channel (0: none). */
    public synchronized void onChannelSelected(int channelId) {
        // Channel 0 or an unknown id makes currentChannel null.
        setCurrentChannel(channelsById.get(channelId));
        unsubscribeAudio();
        for (ItemActionListener l : listeners) l.onSessionChanged();
    }

    public abstract void onUserJoined(User user);

    public abstract void onUserLeft(int channelId, User user);

    public abstract void onTransmitChanged(boolean transmit);
}
