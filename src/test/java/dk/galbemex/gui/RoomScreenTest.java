/*
 * Exercises SibarugaStableMainActivity, the room screen, against a VoiceServerStandIn and a
 * SibarugaTeamTalkService that setUp creates. Unlike RoomFixture it starts no backend; the one
 * test that needs a backend starts and stops its own. Most tests call enterRoom, which logs the
 * service in through RoboSupport, opens the room only afterwards, and waits until the room's
 * client is in a channel. Helpers read the nicknames in the user list, open the channel drawer,
 * bring a drawer row into view by name, and read the side menu. Tests drive touches, key events
 * and clicks, then check the transmit and mute state, client flags, menus, toasts, alarms and
 * started activities.
 */
package dk.galbemex.gui;

import static dk.galbemex.gui.RoboSupport.await;
import static dk.galbemex.gui.RoboSupport.touch;
import static dk.galbemex.gui.RoboSupport.ofType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.backend.SibarugaTeamTalkService;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.BindWatchdogTask;
import unnamed.SibarugaApi;
import standin.BackendStandIn;
import voiceserver.VoiceServerStandIn;

/** The room screen on the voice-server stand-in, bound to the real voice service. */
@RunWith(RobolectricTestRunner.class)
public class RoomScreenTest {
    VoiceServerStandIn server;
    ServiceController<SibarugaTeamTalkService> serviceController;
    SibarugaTeamTalkService service;
    ActivityController<SibarugaStableMainActivity> controller;
    SibarugaStableMainActivity room;
    /**
     * A second client that some tests log in; tearDown disconnects it only when a test created
     * one.
     */
    TeamTalkBase other;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * bindWatchdogRelaunchesTheServerListWhenTheServiceNeverBinds uses this name to make the
     * service unbindable.
     */
    final ComponentName serviceName = new ComponentName(app, SibarugaTeamTalkService.class);

    @Before
    public void setUp() throws Exception {
        server = new VoiceServerStandIn(0, "stubs/voiceserver/voiceserver.json");
        serviceController = Robolectric.buildService(SibarugaTeamTalkService.class).create();
        service = serviceController.get();
    }

    @After
    public void tearDown() throws Exception {
        // The room is closed before the service is destroyed, the extra client disconnects next,
        // and the server closes last, after every client is gone.
        if (controller != null) controller.pause().stop().destroy();
        serviceController.destroy();
        if (other != null) other.disconnect();
        server.close();
    }

    /** Logs the service in as the server list does, then opens the room bound to it. */
    void enterRoom(String username, String password) throws Exception {
        RoboSupport.logIn(service, server.getPort(), username, password);
        controller = Robolectric.buildActivity(SibarugaStableMainActivity.class,
                new Intent(app, SibarugaStableMainActivity.class).putExtra("servername", "Sibaruga")).setup();
        room = controller.get();
        await(() -> room.getClient() != null && room.getClient().getMyChannelID() > 0);
    }

    /** A second client, Sari, in channel 2 (Lobi). */
    void sariInLobi() throws Exception {
        other = RoboSupport.sari(server.getPort());
        // The join is asynchronous, so the test waits until Sari's own client reports channel 2.
        other.doJoinChannelByID(2, "");
        await(() -> other.getMyChannelID() == 2);
    }

    /**
     * Only User items are collected; any other item in the room's list is skipped.
     */
    List<String> listed() {
        ListView list = room.findViewById(R.id.listChannels);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof User) names.add(((User) item).szNickname);
        }
        return names;
    }

    SibarugaDrawerChannelListView openDrawer() throws Exception {
        // The drawer is opened through the header button, then the test waits until it is visible
        // and has laid out at least one row.
        room.findViewById(R.id.sibaruga_header_channels).performClick();
        SibarugaPresentationLayout layout = SibarugaMainActivity.findPresentationLayout(room.findViewById(android.R.id.content));
        await(() -> layout.drawerRoot.getVisibility() == View.VISIBLE && layout.drawerChannelList.getChildCount() > 0);
        return layout.drawerChannelList;
    }

    View drawerRow(SibarugaDrawerChannelListView drawer, String name) {
        // Only rows on screen have views, so the matching position is selected to scroll it into
        // view and the looper is idled for the ListView to lay it out. If several channels share
        // the name, the last one is selected. The empty name picks the channel whose szName is
        // empty.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (name.equals(((dk.galbemex.Channel) drawer.getItemAtPosition(i)).szName)) drawer.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.channelname)).getText().toString())) return row;
        }
        // Throwing here, rather than returning null, makes a missing row fail with its name.
        throw new AssertionError("no drawer row " + name);
    }

    List<String> sideMenu() throws Exception {
        room.findViewById(R.id.sibaruga_header_more).performClick();
        SibarugaMainHeader header = SibarugaStableMainActivity.findMainHeader(room.findViewById(android.R.id.content));
        List<String> items = new ArrayList<>();
        // The list comes back empty when the panel did not open, which
        // transmittingRefusesOtherActions relies on.
        if (header.itemContainer == null || header.panel.getVisibility() != View.VISIBLE) return items;
        // Child 0 of itemContainer is skipped; only children from index 1 are read as item labels.
        for (int i = 1; i < header.itemContainer.getChildCount(); i++) {
            items.add(((TextView) header.itemContainer.getChildAt(i)).getText().toString());
        }
        return items;
    }

    @Test
    public void roomFillsFromTheServiceAfterLogin() throws Exception {
        enterRoom("anggota", "anggota123");
        // Right after login the client sits in the root channel; the user list and the channel
        // fill in later, hence the await.
        assertEquals(room.getClient().getRootChannelID(), room.getClient().getMyChannelID());
        await(() -> room.currentChannel != null && listed().contains("Budi"));
        assertEquals("Sibaruga", room.getSupportActionBar().getTitle());
    }

    @Test
    public void drawerListsChannelsAndJoiningMovesTheUser() throws Exception {
        // Earlier test classes may have synced the channels.
        RoboSupport.forgetDrawerSyncs();
        // This test starts its own backend, and the guest token and server id go into preferences
        // before enterRoom, so the room can find them.
        BackendStandIn backend = RoboSupport.startBackend();
        String token = RoboSupport.guestToken("Budi");
        app.getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE).edit().putString("guest_token", token)
                .putInt("active_server_id", backend.addServer("Sibaruga", "127.0.0.1", false)).apply();
        enterRoom("anggota", "anggota123");
        sariInLobi();
        SibarugaDrawerChannelListView drawer = openDrawer();
        // The adapter counts all five channels, including rows that are off screen.
        assertEquals(5, drawer.getAdapter().getCount());
        // Channel counts and codes arrive after the drawer's first layout, so both are awaited;
        // the code must be CH followed by exactly three digits.
        await(() -> "(1)".equals(((TextView) drawerRow(drawer, "").findViewById(R.id.population)).getText().toString()));
        await(() -> ((TextView) drawerRow(drawer, "Lobi").findViewById(R.id.channelcode)).getText().toString().matches("CH\\d{3}"));
        // The name takes the room the code and the count leave: the count ends the line, on one line.
        TextView count = drawerRow(drawer, "").findViewById(R.id.population);
        assertEquals(((View) count.getParent()).getWidth(), count.getRight());
        assertEquals(1, count.getLineCount());
        // The backend is stopped before the join, so the join below depends on the voice server
        // alone.
        System.clearProperty("sibaruga.backend.url");
        backend.stop();
        drawerRow(drawer, "Lobi").findViewById(R.id.join_btn).performClick();
        await(() -> room.getClient().getMyChannelID() == 2);
        await(() -> listed().contains("Budi") && listed().contains("Sari"));
    }

    @Test
    public void passwordChannelAsksForThePassword() throws Exception {
        enterRoom("anggota", "anggota123");
        // Joining Rapat opens a password dialog. The dialog's first EditText takes the password,
        // the positive button submits it, and the join succeeds once the client is in channel 3.
        drawerRow(openDrawer(), "Rapat").findViewById(R.id.join_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ofType(dialog.getWindow().getDecorView(), EditText.class).setText("rahasia");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> room.getClient().getMyChannelID() == 3);
    }

    @Test
    public void pttTransmitsWhileHeldAndTheOwnRowShowsTalking() throws Exception {
        enterRoom("anggota", "anggota123");
        View ptt = room.findViewById(R.id.pttButton);
        // A touch down alone starts transmitting at once, and both the service and the client
        // report it with no looper work. The talking flag on the first list row updates later, so
        // it is awaited.
        touch(ptt, MotionEvent.ACTION_DOWN);
        assertTrue(service.isTransmitting());
        assertTrue(room.getClient().isVoiceTxEnabled());
        ListView list = room.findViewById(R.id.listChannels);
        await(() -> list.getChildAt(0) instanceof SibarugaUserRowLayout && ((SibarugaUserRowLayout) list.getChildAt(0)).talking);
        touch(ptt, MotionEvent.ACTION_UP);
        assertFalse(service.isTransmitting());
        assertFalse(room.getClient().isVoiceTxEnabled());
    }

    @Test
    public void stickyToggleLatchesAndTheSafetyLockRefuses() throws Exception {
        enterRoom("anggota", "anggota123");
        View ptt = room.findViewById(R.id.pttButton);
        View toggle = room.findViewById(R.id.pttStickyToggle);
        // With the sticky toggle on, a press latches: the first down and up leave transmission on,
        // and the second press turns it off.
        toggle.performClick();
        touch(ptt, MotionEvent.ACTION_DOWN);
        touch(ptt, MotionEvent.ACTION_UP);
        assertTrue(service.isTransmitting());
        touch(ptt, MotionEvent.ACTION_DOWN);
        touch(ptt, MotionEvent.ACTION_UP);
        assertFalse(service.isTransmitting());
        // A long click on the toggle engages the safety lock; after that a full press leaves
        // transmission off and shows the lock toast.
        toggle.performLongClick();
        assertTrue(SibarugaPttButton.isSafetyLocked(room));
        touch(ptt, MotionEvent.ACTION_DOWN);
        touch(ptt, MotionEvent.ACTION_UP);
        assertFalse(service.isTransmitting());
        assertEquals("PTT terkunci. Long-press PTT atau gembok untuk membuka.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hardwarePttKeyTransmitsWhileHeldUntilThePttIsLocked() throws Exception {
        enterRoom("anggota", "anggota123");
        // The key goes through the window callback, the path a hardware key takes, so the
        // activity's own key handling decides what happens.
        room.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 305));
        // Voice transmission is enabled as soon as the key goes down, but the service's transmit
        // state and the sound-input flag catch up asynchronously.
        assertTrue(room.getClient().isVoiceTxEnabled());
        await(() -> service.isTransmitting() && (room.getClient().getFlags() & TeamTalkBase.FLAG_SOUND_INPUT) != 0);
        room.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 305));
        assertFalse(room.getClient().isVoiceTxEnabled());
        await(() -> !service.isTransmitting() && (room.getClient().getFlags() & TeamTalkBase.FLAG_SOUND_INPUT) == 0);
        // The key is pressed again and never released, so only engaging the safety lock can turn
        // transmission off here.
        room.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 305));
        await(() -> service.isTransmitting());
        room.findViewById(R.id.pttStickyToggle).performLongClick();
        await(() -> !room.getClient().isVoiceTxEnabled());
    }

    @Test
    public void pttPanelHidesOnLongPressAndComesBackFromTheActionBar() throws Exception {
        enterRoom("anggota", "anggota123");
        View panel = room.findViewById(R.id.pttPanel);
        // A long press hides the panel and stores the hidden flag, and a click on the toolbar
        // shows it again. The two reads use opposite defaults, so each assertion fails if the key
        // is missing.
        panel.performLongClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(room).getBoolean("sibaruga_ptt_panel_hidden", false));
        SibarugaApi.findToolbar(room.getWindow().getDecorView()).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(room).getBoolean("sibaruga_ptt_panel_hidden", true));
    }

    @Test
    public void speakerMutesAndOthersAreDuckedWhileTransmitting() throws Exception {
        enterRoom("anggota", "anggota123");
        // One click mutes the speaker, and the volume label reads 0%.
        room.findViewById(R.id.speakerBtn).performClick();
        assertEquals("0%", ((TextView) room.findViewById(R.id.speakerVolume)).getText().toString());
        // The channel policy's polls leave the speaker button's mute alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The mute must show in both places: the service's state and the client's output-mute
        // flag.
        assertTrue(service.isSpeakerMuted() && (room.getClient().getFlags() & TeamTalkBase.FLAG_SOUND_OUTPUT_MUTE) != 0);
        room.findViewById(R.id.speakerBtn).performClick();
        assertFalse(service.isSpeakerMuted() || (room.getClient().getFlags() & TeamTalkBase.FLAG_SOUND_OUTPUT_MUTE) != 0);
        // Budi's own client joins Lobi so that it shares the channel with Sari.
        sariInLobi();
        service.teamTalk.doJoinChannelByID(2, "");
        await(() -> room.getClient().getMyChannelID() == 2);
        // The sari object is refilled by every getUser call inside the awaits below.
        User sari = new User();
        touch(room.findViewById(R.id.pttButton), MotionEvent.ACTION_DOWN);
        // While Budi transmits, Sari's voice volume on Budi's client drops to 0; after the release
        // it rises above 0 again.
        await(() -> service.teamTalk.getUser(other.getMyUserID(), sari) && sari.nVolumeVoice == 0);
        touch(room.findViewById(R.id.pttButton), MotionEvent.ACTION_UP);
        await(() -> service.teamTalk.getUser(other.getMyUserID(), sari) && sari.nVolumeVoice > 0);
    }

    @Test
    public void menusShowTheItemsTheRightsAllow() throws Exception {
        enterRoom("anggota", "anggota123");
        // SibarugaApi.popupMenu holds the popup the overflow button opened; for this account it
        // has the status and VIP items but neither channel item.
        room.findViewById(R.id.overflowBtn).performClick();
        Menu popup = SibarugaApi.popupMenu.getMenu();
        assertNotNull(popup.findItem(R.id.action_statusnick));
        assertNotNull(popup.findItem(R.id.action_member_vip));
        assertTrue(popup.findItem(R.id.action_newchannel) == null && popup.findItem(R.id.action_channel_logo) == null);
        List<String> side = sideMenu();
        assertTrue(side.contains("PENGATURAN") && side.contains("EDIT PROFIL") && side.contains("PUTUSKAN KONEKSI"));
        assertFalse(side.contains("LOGO CH"));
    }

    @Test
    public void anAdminMemberGetsTheChannelItems() throws Exception {
        // Only the member_role preference changes; the voice account is still anggota, yet the
        // channel logo items appear in both menus.
        app.getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE).edit().putString("member_role", "admin").apply();
        enterRoom("anggota", "anggota123");
        room.findViewById(R.id.overflowBtn).performClick();
        assertNotNull(SibarugaApi.popupMenu.getMenu().findItem(R.id.action_channel_logo));
        assertTrue(sideMenu().contains("LOGO CH"));
    }

    @Test
    public void anAdminAddsAChannelUnderTheRootFromTheDrawer() throws Exception {
        // With the admin voice account the drawer's add-root button is visible. Its click starts
        // ChannelPropActivity with parentid set to the root channel's id.
        enterRoom("admin", "admin123");
        openDrawer();
        View addRoot = room.findViewById(R.id.sibaruga_channel_drawer_add_root);
        assertEquals(View.VISIBLE, addRoot.getVisibility());
        addRoot.performClick();
        Intent started = shadowOf(room).getNextStartedActivity();
        assertEquals(ChannelPropActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(room.getClient().getRootChannelID(), started.getIntExtra("parentid", 0));
    }

    @Test
    public void transmittingRefusesOtherActions() throws Exception {
        enterRoom("anggota", "anggota123");
        // While the PTT is held, the side menu does not open and a toast appears instead.
        touch(room.findViewById(R.id.pttButton), MotionEvent.ACTION_DOWN);
        assertTrue(sideMenu().isEmpty());
        assertEquals("Selesaikan TX terlebih dahulu", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeepsTheRoomAndDisconnectReturnsToTheServerList() throws Exception {
        enterRoom("anggota", "anggota123");
        SibarugaDrawerChannelListView drawer = openDrawer();
        // The first back closes the drawer, whose grandparent view goes GONE. A second back and
        // even a direct finish() leave the room running, so the header's server browser item is
        // the only way shown to close it.
        room.getOnBackPressedDispatcher().onBackPressed();
        await(() -> ((View) drawer.getParent().getParent()).getVisibility() == View.GONE);
        room.getOnBackPressedDispatcher().onBackPressed();
        room.finish();
        assertFalse(room.isFinishing());
        sideMenu();
        // Selecting that item finishes the room, starts SibarugaStableServerListActivity and logs
        // the service out.
        SibarugaStableMainActivity.findMainHeader(room.findViewById(android.R.id.content)).selectMenuItem(R.id.action_server_browser);
        assertTrue(room.isFinishing());
        assertEquals(SibarugaStableServerListActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        await(() -> service.teamTalk.getMyUserID() <= 0);
    }

    @Test
    public void bindWatchdogRelaunchesTheServerListWhenTheServiceNeverBinds() throws Exception {
        // The service is made unbindable and the room opens without logging in, so its bind never
        // connects.
        shadowOf(app).declareComponentUnbindable(serviceName);
        controller = Robolectric.buildActivity(SibarugaStableMainActivity.class).setup();
        room = controller.get();
        // The watchdog runs directly, carrying the room's current connectionGeneration, instead of
        // waiting for its schedule. The test takes the alarm it schedules as the sign of a
        // relaunch.
        new BindWatchdogTask(room, room.connectionGeneration, 0).run();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
