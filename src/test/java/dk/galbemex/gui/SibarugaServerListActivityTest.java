/*
 * Launches the app's server list activity under Robolectric against a voice server and backend
 * that are started once for the whole class, and follows a user through it. The tests cover app
 * start defaults, listing servers, guest onboarding, connecting and handing off to the room,
 * refusals, the connect timeout, legal pages, the update check, exit and reopening. Each test gets
 * a newly created voice service bound through RoboSupport, with RECORD_AUDIO granted and two
 * static flags cleared. tearDown ends the activity and disconnects the service. The voice server
 * and backend are static and shared, so a test that changes them restores them in a finally block.
 */
package dk.galbemex.gui;

import static dk.galbemex.gui.RoboSupport.await;
import static dk.galbemex.gui.RoboSupport.find;
import static dk.galbemex.gui.RoboSupport.withExactText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.latimjong.tt5.R;

import dk.galbemex.backend.SibarugaTeamTalkService;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import unnamed.SibarugaApi;
import unnamed.SibarugaUtils;
import voiceserver.VoiceServerStandIn;

/** The program as a user starts it: the application, the launcher's server list, guest access, connect and hand-off. */
@RunWith(RobolectricTestRunner.class)
public class SibarugaServerListActivityTest {
    /**
     * Shared by all tests. The timeout test closes this server and replaces it with a new one on
     * the same port.
     */
    static VoiceServerStandIn voice;
    static BackendStandIn backend;
    Application app;
    SibarugaTeamTalkService service;
    ActivityController<SibarugaStableServerListActivity> controller;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Started with port 0. The port it reports is published as system properties for the app's
        // voice connection.
        voice = new VoiceServerStandIn(0, "stubs/voiceserver/voiceserver.json");
        System.setProperty("sibaruga.voice.host", "127.0.0.1");
        System.setProperty("sibaruga.voice.port", String.valueOf(voice.getPort()));
        backend = RoboSupport.startBackend();
        // Two servers, listed in this order: a guest-reachable one with a host, and one without a
        // host that refuses guests. The rows show the second as "Server Sibaruga".
        backend.addServer("Lobi Sibaruga", "lobi.local", false);
        backend.addServer("Ruang Anggota", "", true);
        backend.setVoiceAccount("guest", "tamu", "tamu123");
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        backend.stop();
        voice.close();
    }

    /** The voice service that bindService reaches, as Android would create it. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Creates the service as Android would. Binding it through RoboSupport lets the activity's
        // bindService reach this instance.
        service = Robolectric.buildService(SibarugaTeamTalkService.class).create().get();
        RoboSupport.bind(service);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // These static flags outlive a single test, so they are cleared to start each test as a
        // first run.
        SibarugaApi.updateCheckStarted = false;
        SibarugaUtils.initialized = false;
    }

    @After
    public void tearDown() {
        // The controller is null when a test never launched the activity.
        if (controller != null) controller.pause().stop().destroy();
        service.cancelReconnect();
        service.disconnectServer();
        SibarugaUtils.initialized = false;
    }

    SharedPreferences backendPrefs() {
        return app.getSharedPreferences("sibaruga_backend", 0);
    }

    /** A guest session as the guest dialog stores it. */
    void storeGuestSession(String nickname) throws Exception {
        String token = RoboSupport.guestToken(nickname);
        // commit writes synchronously, so the activity launched next reads the session.
        backendPrefs().edit().putString("guest_token", token).putString("account_type", "guest").putString("guest_nickname", nickname).commit();
    }

    /** Starts the launcher as the manifest's launcher entry does. */
    SibarugaStableServerListActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SibarugaStableServerListActivity.class);
        controller = Robolectric.buildActivity(SibarugaStableServerListActivity.class, intent).setup();
        return controller.get();
    }

    SibarugaStableServerListActivity launchWithServers() throws Exception {
        SibarugaStableServerListActivity activity = launch();
        // Waits until both servers are listed and the activity state reports a connection.
        await(() -> activity.visibleServers.size() == 2 && activity.activityState.connected);
        return activity;
    }

    View row(SibarugaStableServerListActivity activity, int position) throws Exception {
        RecyclerView list = activity.findViewById(R.id.sibaruga_server_list);
        // RecyclerView lays out rows asynchronously, so this waits for the holder at that
        // position.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void applicationStartSeedsOnceAndResetsEveryStart() {
        SharedPreferences prefs = SibarugaUtils.getAppPreferences(app);
        // The application's start has already seeded dark mode, keep-screen-on and the 50 percent
        // rx/tx value.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(prefs.getBoolean("keep_screen_on_checkbox", false));
        assertEquals(50, prefs.getInt("sibaruga_teamtalk_rx_tx_percent", 0));
        // A second start keeps keep_screen_on at false, so it is seeded only once, but it resets
        // showusernames to false on every start.
        prefs.edit().putBoolean("keep_screen_on_checkbox", false).putBoolean("showusernames_checkbox", true).commit();
        ((ThemeApplication) app).onCreate();
        assertFalse(prefs.getBoolean("keep_screen_on_checkbox", true));
        assertFalse(prefs.getBoolean("showusernames_checkbox", true));
    }

    @Test
    public void launcherListsTheServersOfTheSessionWithTheVersionLabel() throws Exception {
        storeGuestSession("Budi");
        SibarugaStableServerListActivity activity = launchWithServers();
        View first = row(activity, 0);
        assertEquals("Lobi Sibaruga", ((TextView) first.findViewById(R.id.server_name)).getText().toString());
        assertEquals("lobi.local \u2022 Akses tamu", ((TextView) first.findViewById(R.id.server_summary)).getText().toString());
        assertEquals("Server Sibaruga \u2022 Akses tamu", ((TextView) row(activity, 1).findViewById(R.id.server_summary)).getText().toString());
        assertEquals("Tamu: Budi", ((TextView) activity.findViewById(R.id.sibaruga_identity)).getText().toString());
        assertEquals("Sibaruga V1.0", ((TextView) activity.findViewById(R.id.sibaruga_version)).getText().toString());
    }

    @Test
    public void guestAccessRefusesAOneLetterNameAndStoresTheToken() throws Exception {
        // Without a stored session, the launcher opens the onboarding dialog.
        SibarugaStableServerListActivity activity = launch();
        AlertDialog onboarding = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Selamat datang di Sibaruga", text(onboarding, R.id.onboarding_title));
        onboarding.findViewById(R.id.onboarding_guest).performClick();
        AlertDialog guest = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) find(guest.getWindow().getDecorView(), v -> v instanceof EditText);
        View enter = withExactText(guest.getWindow().getDecorView(), "MASUK");
        // " A " is three characters but is refused for fewer than two, so the surrounding spaces
        // do not count.
        name.setText(" A ");
        enter.performClick();
        assertEquals("Minimal 2 karakter", name.getError().toString());
        assertTrue(guest.isShowing());
        name.setText("Budi");
        enter.performClick();
        // After a valid name, the server list loads and the token is stored with account type
        // "guest".
        await(() -> activity.visibleServers.size() == 2);
        assertFalse(backendPrefs().getString("guest_token", "").isEmpty());
        assertEquals("guest", backendPrefs().getString("account_type", ""));
        assertEquals("Budi", backendPrefs().getString("guest_nickname", ""));
    }

    @Test
    public void tappingAServerConnectsLogsInAndOpensTheRoom() throws Exception {
        storeGuestSession("Budi");
        SibarugaStableServerListActivity activity = launchWithServers();
        row(activity, 0).performClick();
        // The toast appears at once on the tap, and login completes asynchronously.
        assertEquals("Menghubungkan ke Lobi Sibaruga...", ShadowToast.getTextOfLatestToast());
        await(() -> activity.loginHandled);
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(SibarugaStableMainActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("Lobi Sibaruga", room.getStringExtra("servername"));
        // The room's own user carries the guest nickname from the session.
        assertEquals("Budi", service.usersById.get(service.teamTalk.getMyUserID()).szNickname);
        assertTrue(service.handedOff);
        assertFalse(activity.connecting);
    }

    @Test
    public void aGuestOnAMembersOnlyServerIsToldSo() throws Exception {
        storeGuestSession("Budi");
        SibarugaStableServerListActivity activity = launchWithServers();
        row(activity, 1).performClick();
        // The refusal comes after the connect attempt ends, and it leaves no pending server.
        await(() -> !activity.connecting);
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Akses Tamu Belum Diizinkan", text(refusal, R.id.onboarding_title));
        assertNull(activity.pendingServer);
    }

    @Test
    public void aSecondTapWhileConnectingIsRefused() throws Exception {
        storeGuestSession("Budi");
        SibarugaStableServerListActivity activity = launchWithServers();
        row(activity, 0).performClick();
        // The first connect is still running, so the second tap is refused with a toast.
        row(activity, 1).performClick();
        assertEquals("Sedang menghubungkan. Tunggu hasil koneksi sebelumnya.", ShadowToast.getTextOfLatestToast());
        // Waits for the first connect to finish before the test ends.
        await(() -> activity.loginHandled);
    }

    @Test
    public void withoutTheMicrophoneNoConnectStarts() throws Exception {
        // Without the microphone permission, the tap shows a toast and no connect starts.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        storeGuestSession("Budi");
        SibarugaStableServerListActivity activity = launchWithServers();
        row(activity, 0).performClick();
        assertEquals("Izinkan akses mikrofon terlebih dahulu, lalu pilih server lagi.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.connecting);
    }

    @Test
    public void aConnectThatNeverLogsInTimesOut() throws Exception {
        storeGuestSession("Budi");
        SibarugaStableServerListActivity activity = launchWithServers();
        int port = voice.getPort();
        // The port is kept so a new server can take it after the voice server is closed for this
        // test.
        voice.close();
        try {
            row(activity, 0).performClick();
            await(() -> activity.pendingServer != null);
            // Idling the main looper for CONNECT_TIMEOUT_MS fires the timeout, which ends
            // connecting and shows the timeout message.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SibarugaServerListActivity.CONNECT_TIMEOUT_MS));
            assertFalse(activity.connecting);
            AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Koneksi ke server timeout. Silakan coba lagi.", shadowOf(message).getMessage().toString());
        } finally {
            // Restores the server on the same port, so the system property stays valid for later
            // tests.
            voice = new VoiceServerStandIn(port, "stubs/voiceserver/voiceserver.json");
        }
    }

    @Test
    public void aLegalLinkShowsItsPageFromTheAssets() throws Exception {
        storeGuestSession("Budi");
        SibarugaStableServerListActivity activity = launchWithServers();
        withExactText(activity.getWindow().getDecorView(), "Kebijakan Privasi").performClick();
        AlertDialog page = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView web = (WebView) find(page.getWindow().getDecorView(), v -> v instanceof WebView);
        assertEquals("file:///android_asset/legal/privacy.html", shadowOf(web).getLastLoadedUrl());
        // The assets hold exactly two files under "legal".
        assertTrue(activity.getAssets().list("legal").length == 2);
    }

    @Test
    public void theUpdateCheckTellsOfANewerVersion() throws Exception {
        // Raising the backend's app version above the running one triggers the update dialog. The
        // finally block restores version 1.
        backend.setAppVersion(2, "2.0");
        try {
            storeGuestSession("Budi");
            SibarugaStableServerListActivity activity = launchWithServers();
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Versi baru Sibaruga tersedia: V2.0. Silakan perbarui aplikasi.",
                    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        } finally {
            backend.setAppVersion(1, "1.0");
        }
    }

    @Test
    public void exitStopsTheServiceAndEndsTheTask() throws Exception {
        storeGuestSession("Budi");
        SibarugaStableServerListActivity activity = launchWithServers();
        // The exit button finishes the activity and stops the voice service.
        activity.findViewById(R.id.sibaruga_top_exit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(SibarugaTeamTalkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aLauncherReopenBringsALiveRoomBack() throws Exception {
        // Marks the app as already initialized, so the launcher brings the room forward at once
        // instead of showing the list.
        SibarugaUtils.initialized = true;
        storeGuestSession("Budi");
        SibarugaStableServerListActivity activity = launch();
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(SibarugaStableMainActivity.class.getName(), room.getComponent().getClassName());
        assertTrue((room.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }
}
