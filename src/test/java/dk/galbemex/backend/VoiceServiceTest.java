/*
 * Drives a service created by Robolectric against a local voice server loaded from a JSON fixture,
 * and checks what the service records and what the bound listener hears. setUp binds the listener
 * before each test, so "bound" is the first entry of heard. Tests connect through RoboSupport,
 * wait with await, and advance the main looper where timers are involved. tearDown destroys the
 * service before disconnecting any second client and closing the server.
 */
package dk.galbemex.backend;

import static dk.galbemex.gui.RoboSupport.await;
import static dk.galbemex.gui.RoboSupport.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.latimjong.tt5.R;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.TextMessage;
import dk.galbemex.User;
import dk.galbemex.UserAccount;
import dk.galbemex.gui.RoboSupport;
import dk.galbemex.gui.ThemeApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActivityState;
import unnamed.ChatHost;
import unnamed.ClientEvent;
import unnamed.ItemActionListener;
import unnamed.PttServiceConnection;
import standin.BackendStandIn;
import voiceserver.VoiceServerStandIn;

/** The voice service on the voice-server stand-in, as an activity bound to it sees it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceServiceTest {
    VoiceServerStandIn server;
    ServiceController<SibarugaTeamTalkService> controller;
    SibarugaTeamTalkService service;
    /**
     * Event log written by the listener below as short strings, such as "joined nickname channel",
     * which the tests wait on and compare.
     */
    final List<String> heard = new ArrayList<>();
    /**
     * Second client opened by some tests; tearDown disconnects it only when set.
     */
    TeamTalkBase other;

    /** A bound activity: the holder registers it with the service. */
    final ItemActionListener activity = new ItemActionListener() {
        public void onServiceConnected(ChatHost s) { heard.add("bound"); }
        public void onServiceDisconnected(ChatHost s) { heard.add("unbound"); }
        public void onLoginComplete(int cmdId, UserAccount account) { heard.add("login " + account.uUserType); }
        public void onUserJoinedChannel(User user) { heard.add("joined " + user.szNickname + " " + user.nChannelID); }
        public void onUserLeftChannel(int channelId, User user) { heard.add("left " + user.szNickname + " " + channelId); }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 here, with the real port read back through getPort, which the retry test reuses.
        server = new VoiceServerStandIn(0, "stubs/voiceserver/voiceserver.json");
        controller = Robolectric.buildService(SibarugaTeamTalkService.class).create();
        service = controller.get();
        ActivityState state = new ActivityState(activity);
        // Feeding the binder from onBind to ActivityState registers the listener with the service,
        // the same path a bound activity takes.
        state.onServiceConnected(null, service.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        if (other != null) other.disconnect();
        server.close();
    }

    void login() throws InterruptedException {
        connect(service, server.getPort(), "Budi", "anggota", "anggota123");
        // Waits until the listener reports a login whose account type is 1.
        await(() -> heard.contains("login 1"));
    }

    @Test
    public void connectsAndLogsIn() throws Exception {
        login();
        assertEquals("bound", heard.get(0));
        assertTrue(service.connected);
        assertTrue(service.teamTalk.getMyUserID() > 0);
        assertEquals("Budi", service.usersById.get(service.teamTalk.getMyUserID()).szNickname);
        assertEquals("Lobi", service.channelsById.get(2).szName);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        connect(service, server.getPort(), "Budi", "anggota", "salah");
        // The refusal arrives as a toast; afterwards no client flags are set and no users are
        // known.
        await(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(heard.contains("login 1"));
        assertEquals(0, service.teamTalk.getFlags());
        assertTrue(service.usersById.isEmpty());
    }

    @Test
    public void connectingWhereNothingListensFailsAndIsRetried() throws Exception {
        // Closing the server first leaves nothing listening on its port, so the connect attempt
        // fails.
        server.close();
        connect(service, server.getPort(), "Budi", "anggota", "anggota123");
        await(() -> service.teamTalk.getFlags() == 0);
        // Lets the failure be handled on the main looper; the service must not count as connected
        // after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(service.connected);
        // A new server on the same port plus five seconds of main-looper time must let the service
        // reach it and log in without another connect call.
        server = new VoiceServerStandIn(server.getPort(), "stubs/voiceserver/voiceserver.json");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> heard.contains("login 1"));
    }

    @Test
    public void joiningAChannelLogsItAndTracksIt() throws Exception {
        login();
        // The wrong password is tried first; its toast must appear, and the join with the right
        // password must still work afterwards.
        service.teamTalk.doJoinChannelByID(3, "salah");
        await(() -> "Incorrect channel password".equals(ShadowToast.getTextOfLatestToast()));
        service.teamTalk.doJoinChannelByID(3, "rahasia");
        await(() -> service.currentChannel != null);
        assertEquals(3, service.currentChannel.nChannelID);
        assertEquals(3, service.usersById.get(service.teamTalk.getMyUserID()).nChannelID);
        // The first chat item is the service's own note on entering the channel; being in a
        // channel also holds a wake lock and runs the service in the foreground.
        assertEquals("Masuk ke channel Rapat", service.chatItems().get(0).szMessage);
        assertTrue(heard.contains("joined Budi 3"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void anotherClientsJoinTextAndLeaveReachTheService() throws Exception {
        login();
        service.teamTalk.doJoinChannelByID(2, "");
        await(() -> service.currentChannel != null);
        other = RoboSupport.sari(server.getPort());
        other.doJoinChannelByID(2, "");
        await(() -> heard.contains("joined Sari 2"));
        TextMessage text = new TextMessage();
        // A type 1 message addressed to this client's user id; it is expected in the per-user
        // message list, carrying the sender's nickname.
        text.nMsgType = 1;
        text.nToUserID = service.teamTalk.getMyUserID();
        text.szMessage = "halo";
        other.doTextMessage(text);
        await(() -> !service.getUserMessages(other.getMyUserID()).isEmpty());
        ClientEvent received = service.getUserMessages(other.getMyUserID()).get(0);
        assertEquals("halo", received.szMessage);
        assertEquals("Sari", received.senderName);
        other.doLeaveChannel();
        await(() -> heard.contains("left Sari 2"));
        List<ClientEvent> chat = service.chatItems();
        // Item 0 is this client's own join note, so the second client's join and leave notes
        // follow at 1 and 2.
        assertEquals("Sari masuk ke channel", chat.get(1).szMessage);
        assertEquals("Sari keluar dari channel", chat.get(2).szMessage);
    }

    @Test
    public void aConnectedHeadsetTakesTheAudioOverScoUntilItGoesOrTheSettingIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Audio setup: SCO usable outside calls, and a headset proxy that reports one connected
        // device.
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        // The running service follows the setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bluetooth_headset_checkbox", true).commit();
        // commit on the main thread notifies preference listeners before returning, so the running
        // service has already switched the audio mode here.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // A headset disconnect broadcast, handled once the main looper idles, returns the audio
        // mode to normal.
        app.sendBroadcast(new Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bluetooth_headset_checkbox", false).commit();
        // Turning the setting off drops the SCO manager.
        assertEquals(null, service.scoManager);
    }

    @Test
    public void anEncryptedConnectionEndsInAnEncryptionError() throws Exception {
        service.serverEntry = RoboSupport.entry(server.getPort(), "Budi", "anggota", "anggota123");
        service.serverEntry.encrypted = true;
        // connect returns true because the attempt starts; the failure comes later as one toast
        // naming the missing TLS at the server address.
        assertTrue(service.connect());
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(service.getString(R.string.text_con_encryption_error, "no TLS at 127.0.0.1:" + server.getPort()),
                ShadowToast.getTextOfLatestToast());
        // Advances the looper clock, lets background threads run in real time, then advances
        // again; the toast count must stay at one and the service disconnected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(service.connected);
    }

    @Test
    public void theAudioTestOfAChannelRecordsWhileTransmittingAndPlaysItBack() throws Exception {
        BackendStandIn backend = RoboSupport.startBackend();
        try {
            int serverId = backend.addServer("Lobi Sibaruga", "lobi.local", false);
            // Turns on the audio test at the backend for channel 2's path before login; the
            // preferences point the service at that backend server and give it a guest token.
            backend.setAudioTest(serverId, "/Lobi/", 5);
            service.getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE).edit()
                    .putInt("active_server_id", serverId).putString("guest_token", RoboSupport.guestToken("Budi")).commit();
            login();
            other = RoboSupport.sari(server.getPort());
            other.doJoinChannelByID(2, "");
            service.teamTalk.doJoinChannelByID(2, "");
            // After both clients join channel 2, the service is expected to transmit there by
            // itself and to clear bit 16 of the other user's local subscriptions.
            await(() -> service.transmitting && service.targetChannelId == 2);
            await(() -> (service.usersById.get(other.getMyUserID()).uLocalSubscriptions & 16) == 0);
            // Transmitting fills a capture; stopping marks an upload as pending at once, and when
            // the upload ends the capture file is dropped.
            service.setTransmitting(true);
            await(() -> service.capturedBytes > 0);
            service.setTransmitting(false);
            assertTrue(service.uploadPending);
            await(() -> !service.uploadPending);
            assertEquals(null, service.captureFile);
        } finally {
            // Runs even when an assertion fails, so neither the backend URL property nor the
            // backend carries over into later tests.
            System.clearProperty("sibaruga.backend.url");
            backend.stop();
        }
    }

    @Test
    @Config(application = ThemeApplication.class)
    public void theHardwarePttKeyTransmitsUnlessTheChannelBlocksIt() throws Exception {
        ThemeApplication app = (ThemeApplication) RuntimeEnvironment.getApplication();
        // One receiver a process: one registered for an earlier test's application is replaced.
        if (PttServiceConnection.instance.appContext != app) {
            PttServiceConnection.instance = null;
            PttServiceConnection.register(app);
        }
        RoboSupport.bind(service);
        login();
        service.teamTalk.doJoinChannelByID(2, "");
        await(() -> service.currentChannel != null);
        // The hardware key's down and up broadcasts turn transmission and voice activity on and
        // off together.
        app.sendBroadcast(new Intent("com.talkpod.ptt.down"));
        await(() -> service.isTransmitting() && service.isVoiceActive());
        app.sendBroadcast(new Intent("com.talkpod.ptt.up"));
        await(() -> !service.isTransmitting() && !service.isVoiceActive());
        // Kelas is a classroom channel that lists nobody as allowed to talk.
        service.teamTalk.doJoinChannelByID(4, "");
        await(() -> service.currentChannel != null && service.currentChannel.nChannelID == 4);
        app.sendBroadcast(new Intent("com.talkpod.ptt.down"));
        // In channel 4 a down broadcast must leave transmission off; since nothing signals that,
        // 200 ms of looper time pass before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(service.isTransmitting());
    }
}
