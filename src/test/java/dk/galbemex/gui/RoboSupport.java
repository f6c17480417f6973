package dk.galbemex.gui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.SibarugaTeamTalkService;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;
import unnamed.AppPermission;
import unnamed.ChannelImageCache;
import unnamed.ServerEntry;
import unnamed.SibarugaApi;

/** Steps the Robolectric tests share: waiting on the main looper, the stand-ins, finding views. */
public final class RoboSupport {
    private RoboSupport() {
    }

    /** Runs the main looper until the condition holds; fails after eight seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** The backend stand-in on a loopback port, with the app's backend setting pointed at it. */
    public static BackendStandIn startBackend() throws IOException {
        BackendStandIn backend = new BackendStandIn(0);
        System.setProperty("sibaruga.backend.url", backend.baseUrl());
        return backend;
    }

    /** A guest session's token from the backend. */
    public static String guestToken(String nickname) throws JSONException {
        return SibarugaApi.requestJson("POST", "/auth/guest", null, new JSONObject().put("nickname", nickname)).getString("token");
    }

    /** Registers the member of a sign-up form (username, display_name, email, password, ...) and verifies it with the mailed code. */
    static void register(BackendStandIn backend, JSONObject form) throws JSONException {
        String id = SibarugaApi.requestJson("POST", "/auth/register", null, form).getString("verification_id");
        SibarugaApi.requestJson("POST", "/auth/verify", null, new JSONObject().put("verification_id", id).put("code", backend.lastMail(form.getString("email"))));
    }

    /** Hands the voice service an entry on the voice-server stand-in at that port and connects, as the server lists do. */
    public static void connect(SibarugaTeamTalkService service, int port, String nickname, String username, String password) {
        service.serverEntry = entry(port, nickname, username, password);
        assertTrue(service.connect());
    }

    /** A server entry on the voice-server stand-in at that port. */
    public static ServerEntry entry(int port, String nickname, String username, String password) {
        ServerEntry entry = new ServerEntry();
        entry.host = "127.0.0.1";
        entry.tcpPort = port;
        entry.nickname = nickname;
        entry.username = username;
        entry.password = password;
        return entry;
    }

    /** Lets the application's bindService reach the voice service, as Android would. */
    public static void bind(SibarugaTeamTalkService service) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SibarugaTeamTalkService.class), service.onBind(new Intent()));
    }

    /** The voice service, bound, logs in as Budi and has the channels. */
    static void logIn(SibarugaTeamTalkService service, int port, String username, String password) throws InterruptedException {
        bind(service);
        connect(service, port, "Budi", username, password);
        await(() -> service.teamTalk.getMyUserID() > 0 && !service.channelsById.isEmpty());
    }

    /** Sari, a second client on the voice-server stand-in, logged in with the voice account "tamu". */
    public static TeamTalkBase sari(int port) throws InterruptedException {
        return client(port, "Sari");
    }

    /** Another client on the voice-server stand-in under that nickname, logged in with the voice account "tamu". */
    public static TeamTalkBase client(int port, String nickname) throws InterruptedException {
        TeamTalkBase client = new TeamTalkBase();
        client.connect("127.0.0.1", port, 0, false);
        await(() -> (client.getFlags() & TeamTalkBase.FLAG_CONNECTED) != 0);
        client.doLogin(nickname, "tamu", "tamu123", "test");
        await(() -> client.getMyUserID() > 0);
        return client;
    }

    /** A one-finger touch event of that action on the view, as the screen delivers it. */
    static void touch(View view, int action) {
        touch(view, action, 1, 1);
    }

    /** The same at that point of the view. */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Forgets the permission requests that got no answer: the enum's request state outlives a test. */
    static void forgetPermissionRequests() {
        for (AppPermission permission : AppPermission.values()) permission.requested = false;
        AppPermission.pendingRequests.clear();
    }

    /** Forgets the drawer's channel syncs (one a minute at most) and the channel codes: process-wide state that outlives a test class. */
    static void forgetDrawerSyncs() {
        SibarugaDrawerChannelListView.lastSyncTimes.clear();
        SibarugaDrawerChannelListView.channelControls.clear();
        ChannelImageCache.channelCodes.clear();
    }

    /** The first view, depth first, that matches. */
    static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** The first text view whose text starts with that text. */
    static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text));
    }

    /** The first text view with just that text. */
    static View withExactText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    static <T extends View> T ofType(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    /** The view after a label in its form. */
    static View nextTo(View root, String label) {
        View found = withText(root, label);
        ViewGroup form = (ViewGroup) found.getParent();
        return form.getChildAt(form.indexOfChild(found) + 1);
    }
}
