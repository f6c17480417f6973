/*
 * Runs as a single JUnit test that starts a voice server and a backend on loopback, registers two
 * servers and three voice accounts, and launches the server-list activity as a launcher would.
 * System properties then optionally drive guest sign-in, server selection and, in the room,
 * channel join, a second client, PTT and disconnect. After each step print dumps the visible texts
 * of the current screen and of its showing dialogs. The screen field holds the activity that these
 * dumps and the final PNG use, and it is replaced when a room or a new server list opens. Timing
 * rests on idle, which advances the main looper in 50 ms steps, and await, which polls a condition
 * for up to ten seconds without failing.
 */
package dk.galbemex.gui;

import static dk.galbemex.gui.RoboSupport.find;
import static dk.galbemex.gui.RoboSupport.withExactText;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.SibarugaTeamTalkService;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendStandIn;
import voiceserver.VoiceServerStandIn;

/**
 * Starts the program in its host, Robolectric: the voice-server and backend stand-ins on loopback
 * ports, then ThemeApplication and the launcher activity as the manifest declares them, and prints
 * what the screen shows; it saves the screen as a PNG too. Not part of the test run: README, "Start
 * the program". System properties: start.guest=NAME signs in as a guest through the guest dialog,
 * start.server=NAME then taps that server and opens the room; start.png=FILE (target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {
    /**
     * Set to the server list in start, replaced by the room if one opens, and by a new server list
     * after a disconnect in actInRoom.
     */
    Activity screen;

    @Test
    public void start() throws Exception {
        // The port actually in use is read back with getPort for the properties and messages
        // below.
        VoiceServerStandIn voice = new VoiceServerStandIn(0, "stubs/voiceserver/voiceserver.json");
        // These properties are set before any activity is built so the app connects to this local
        // voice server.
        System.setProperty("sibaruga.voice.host", "127.0.0.1");
        System.setProperty("sibaruga.voice.port", String.valueOf(voice.getPort()));
        BackendStandIn backend = RoboSupport.startBackend();
        backend.addServer("Lobi Sibaruga", "lobi.local", false);
        backend.addServer("Ruang Anggota", "", true);
        backend.setVoiceAccount("guest", "tamu", "tamu123");
        backend.setVoiceAccount("member", "anggota", "anggota123");
        backend.setVoiceAccount("admin", "admin", "admin123");
        System.out.println("voice-server stand-in: 127.0.0.1:" + voice.getPort() + ", backend stand-in: " + backend.baseUrl());

        // The application object is the manifest's ThemeApplication; the host binds activities to
        // the manifest's voice service and grants the microphone, as a device user would.
        Application app = RuntimeEnvironment.getApplication();
        RoboSupport.bind(Robolectric.buildService(SibarugaTeamTalkService.class).create().get());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        System.out.println("application: " + app.getClass().getName());

        // An ACTION_MAIN intent with the launcher category, so the activity starts as it would
        // from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SibarugaStableServerListActivity.class);
        SibarugaStableServerListActivity list = Robolectric.buildActivity(SibarugaStableServerListActivity.class, launcher).setup().get();
        screen = list;
        // 1500 ms of looper time lets startup finish and the onboarding dialog appear before the
        // first dump.
        idle(1500);
        print("launcher");

        String guest = System.getProperty("start.guest", "");
        if (!guest.isEmpty()) {
            // Expects the onboarding dialog shown at launch to be the latest dialog.
            click(ShadowDialog.getLatestDialog().findViewById(com.latimjong.tt5.R.id.onboarding_guest));
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(guest);
            click(withExactText(dialog.getWindow().getDecorView(), "MASUK"));
            // await does not fail on timeout, so the step is printed even if no servers appeared.
            await(() -> !list.visibleServers.isEmpty());
            idle(500);
            print("guest " + guest);
        }
        String server = System.getProperty("start.server", "");
        if (!server.isEmpty()) {
            // The name may sit in a child view; the loop below climbs parents to the row layout,
            // which takes the click.
            View name = withExactText(list.getWindow().getDecorView(), server);
            if (name == null) throw new IllegalArgumentException("the list shows no server named " + server);
            while (!(name instanceof SibarugaServerRowLayout)) name = (View) name.getParent();
            click(name);
            // Waits until the login is handled or connecting has stopped, whichever comes first.
            await(() -> list.loginHandled || !list.connecting);
            Intent room = shadowOf(list).getNextStartedActivity();
            // Null when the list started no activity; then screen stays the list and the room
            // steps are skipped.
            if (room != null) {
                screen = Robolectric.buildActivity(SibarugaStableMainActivity.class, room).setup().get();
                idle(1500);
            }
            print("server " + server);
        }
        if (screen instanceof SibarugaStableMainActivity) actInRoom((SibarugaStableMainActivity) screen, voice.getPort());
        // The default file is target/start-screen.png unless start.png is set.
        savePng(System.getProperty("start.png", "target/start-screen.png"));
        backend.stop();
        voice.close();
    }

    /**
     * In the room, as a user: start.channel=NAME joins that channel from the drawer, start.other=NAME
     * logs a second client into it (voice account "tamu"), start.ptt=true holds the PTT button while
     * the screen is printed, start.disconnect=true chooses PUTUSKAN KONEKSI in the side menu.
     */
    void actInRoom(SibarugaStableMainActivity room, int voicePort) throws Exception {
        String channel = System.getProperty("start.channel", "");
        if (!channel.isEmpty()) {
            click(room.findViewById(com.latimjong.tt5.R.id.sibaruga_header_channels));
            idle(500);
            View drawer = SibarugaMainActivity.findPresentationLayout(room.findViewById(android.R.id.content)).drawerChannelList;
            // contentEquals compares the CharSequence text with the name, so only an exact channel
            // name matches.
            View name = find(drawer, v -> v.getId() == com.latimjong.tt5.R.id.channelname && channel.contentEquals(((TextView) v).getText()));
            if (name == null) throw new IllegalArgumentException("the drawer shows no channel named " + channel);
            while (((View) name.getParent()).findViewById(com.latimjong.tt5.R.id.join_btn) == null) name = (View) name.getParent();
            click(((View) name.getParent()).findViewById(com.latimjong.tt5.R.id.join_btn));
            // The path check expects the name between slashes, e.g. channel Lobi gives a path
            // ending in /Lobi/.
            await(() -> room.getClient().getChannelPath(room.getClient().getMyChannelID()).endsWith("/" + channel + "/"));
            idle(500);
            print("join " + channel);
        }
        String other = System.getProperty("start.other", "");
        TeamTalkBase second = other.isEmpty() ? null : RoboSupport.client(voicePort, other);
        if (second != null) {
            // The second client joins whatever channel the room is in now.
            second.doJoinChannelByID(room.getClient().getMyChannelID(), "");
            await(() -> second.getMyChannelID() == room.getClient().getMyChannelID());
            idle(1000);
            print("second client " + other);
        }
        // Boolean.getBoolean is true only when the system property is the string true.
        if (Boolean.getBoolean("start.ptt")) {
            View ptt = room.findViewById(com.latimjong.tt5.R.id.pttButton);
            // Touch down holds the button, so the print in between shows the transmitting state
            // while held, and touch up releases it.
            RoboSupport.touch(ptt, MotionEvent.ACTION_DOWN);
            idle(500);
            print("PTT held (transmitting: " + room.getService().isTransmitting() + ")");
            RoboSupport.touch(ptt, MotionEvent.ACTION_UP);
            idle(500);
            System.out.println("---- PTT released (transmitting: " + room.getService().isTransmitting() + ")");
        }
        if (Boolean.getBoolean("start.disconnect")) {
            click(room.findViewById(com.latimjong.tt5.R.id.sibaruga_header_more));
            idle(300);
            click(withExactText(room.getWindow().getDecorView(), "PUTUSKAN KONEKSI"));
            idle(1000);
            // After disconnect the room may start a new server list; if so it becomes screen for
            // later dumps and the PNG.
            Intent next = shadowOf(room).getNextStartedActivity();
            System.out.println("---- disconnect: room finishing " + room.isFinishing() + ", logged in " + (room.getClient().getMyUserID() > 0)
                    + ", next screen " + (next == null ? "none" : next.getComponent().getShortClassName()));
            if (next != null) {
                screen = Robolectric.buildActivity(SibarugaStableServerListActivity.class, next).setup().get();
                idle(1500);
                print("disconnect");
            }
        }
        // The second client is disconnected last so it stays in the channel for every earlier
        // print.
        if (second != null) second.disconnect();
    }

    static void click(View view) {
        view.performClick();
    }

    static void idle(long millis) throws InterruptedException {
        // Runs ceil(millis / 50) steps, e.g. 1500 gives 30 steps and 300 gives 6; each 5 ms real
        // sleep gives background threads time between looper advances.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock limit of ten seconds; on timeout the method simply returns and the caller
        // goes on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) idle(50);
    }

    /** Prints the visible texts of the screen and of the dialogs on top of it. */
    void print(String step) {
        System.out.println("---- screen after: " + step + " (" + screen.getClass().getSimpleName() + ")");
        printTexts(screen.getWindow().getDecorView(), "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Robolectric keeps dialogs of finished activities in its list, so those are skipped.
            if (!onScreen(dialog)) continue;
            System.out.println("  [dialog]");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /** A dialog that shows on the current screen (one of a finished screen stays in Robolectric's list). */
    boolean onScreen(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        // Dialogs tied to another activity are skipped; those with a non-activity context are
        // counted.
        return dialog.isShowing() && (context == screen || !(context instanceof Activity));
    }

    static void printTexts(View view, String indent) {
        // An invisible view's whole subtree is skipped, children included.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // An empty field prints its hint in brackets.
            System.out.println(indent + "  [" + (edit.getText().length() > 0 ? edit.getText() : edit.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "  " + ((TextView) view).getText());
        }
        // The instanceof test in the loop condition makes leaf views run no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    /** Draws the screen and its dialogs (dimmed behind, centred) into a PNG. */
    void savePng(String file) {
        try {
            View decor = screen.getWindow().getDecorView();
            // The bitmap takes the decor's laid-out size; if that is zero, creation throws and the
            // catch below reports it.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!onScreen(dialog)) continue;
                View top = dialog.getWindow().getDecorView();
                // Each shown dialog darkens everything drawn so far with a translucent black
                // before it is drawn.
                canvas.drawColor(0x99000000);
                canvas.save();
                // Centres the dialog, e.g. a 600 px wide dialog on a 720 px screen is shifted by
                // 60 px.
                canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
                canvas.restore();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        } catch (Throwable e) {
            System.out.println("screen not saved as PNG: " + e);
        }
    }
}
