package dk.galbemex.gui;

import static dk.galbemex.gui.RoboSupport.find;
import static dk.galbemex.gui.RoboSupport.withExactText;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
    Activity screen;

    @Test
    public void start() throws Exception {
        VoiceServerStandIn voice = new VoiceServerStandIn(0, "stubs/voiceserver/voiceserver.json");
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

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SibarugaStableServerListActivity.class);
        SibarugaStableServerListActivity list = Robolectric.buildActivity(SibarugaStableServerListActivity.class, launcher).setup().get();
        screen = list;
        idle(1500);
        print("launcher");

        String guest = System.getProperty("start.guest", "");
        if (!guest.isEmpty()) {
            click(ShadowDialog.getLatestDialog().findViewById(com.latimjong.tt5.R.id.onboarding_guest));
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(guest);
            click(withExactText(dialog.getWindow().getDecorView(), "MASUK"));
            await(() -> !list.visibleServers.isEmpty());
            idle(500);
            print("guest " + guest);
        }
        String server = System.getProperty("start.server", "");
        if (!server.isEmpty()) {
            View name = withExactText(list.getWindow().getDecorView(), server);
            if (name == null) throw new IllegalArgumentException("the list shows no server named " + server);
            while (!(name instanceof SibarugaServerRowLayout)) name = (View) name.getParent();
            click(name);
            await(() -> list.loginHandled || !list.connecting);
            Intent room = shadowOf(list).getNextStartedActivity();
            if (room != null) {
                screen = Robolectric.buildActivity(SibarugaStableMainActivity.class, room).setup().get();
                idle(1500);
            }
            print("server " + server);
        }
        savePng(System.getProperty("start.png", "target/start-screen.png"));
        backend.stop();
        voice.close();
    }

    static void click(View view) {
        view.performClick();
    }

    static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) idle(50);
    }

    /** Prints the visible texts of the screen and of the dialogs on top of it. */
    void print(String step) {
        System.out.println("---- screen after: " + step + " (" + screen.getClass().getSimpleName() + ")");
        printTexts(screen.getWindow().getDecorView(), "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            System.out.println("  [dialog]");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
    }

    static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println(indent + "  [" + (edit.getText().length() > 0 ? edit.getText() : edit.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    /** Draws the screen and its dialogs (dimmed behind, centred) into a PNG. */
    void savePng(String file) {
        try {
            View decor = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!dialog.isShowing()) continue;
                View top = dialog.getWindow().getDecorView();
                canvas.drawColor(0x99000000);
                canvas.save();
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
