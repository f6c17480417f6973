package dk.galbemex.gui;

import static dk.galbemex.gui.RoboSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.latimjong.tt5.R;

import dk.galbemex.backend.SibarugaTeamTalkService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPermission;
import voiceserver.VoiceServerStandIn;

/** The stream-media screen, opened from the room's menu, on the voice service and its server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StreamMediaActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    VoiceServerStandIn server;
    SibarugaTeamTalkService service;

    @Before
    public void setUp() throws Exception {
        // Opened on port 0; the connecting test reads the port actually used back with getPort().
        server = new VoiceServerStandIn(0, "stubs/voiceserver/voiceserver.json");
        service = Robolectric.buildService(SibarugaTeamTalkService.class).create().get();
        RoboSupport.bind(service);
        // Clears recorded permission requests so a request from one test can't show up in the
        // next.
        RoboSupport.forgetPermissionRequests();
    }

    @After
    public void tearDown() throws Exception {
        // The client is stopped before the server closes, so no reconnect attempt runs against a
        // closed port.
        service.cancelReconnect();
        service.disconnectServer();
        server.close();
    }

    /** The room's "stream" item opens the screen. */
    StreamMediaActivity open() {
        MainActivity room = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(room.onOptionsItemSelected(new RoboMenuItem(R.id.action_stream)));
        Intent intent = shadowOf(room).getNextStartedActivity();
        StreamMediaActivity activity = Robolectric.buildActivity(StreamMediaActivity.class, intent).setup().get();
        // Runs the work posted during setup so the screen is settled before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void streamsTheFileToTheChannelAndRemembersIt() throws Exception {
        RoboSupport.connect(service, server.getPort(), "Budi", "anggota", "anggota123");
        await(() -> service.teamTalk.getMyUserID() > 0);
        service.teamTalk.doJoinChannelByID(2, "");
        await(() -> service.currentChannel != null && service.usersById.containsKey(service.teamTalk.getMyUserID()));
        File media = File.createTempFile("lagu", ".wav");
        media.deleteOnExit();
        Files.write(media.toPath(), new byte[16000]);

        StreamMediaActivity activity = open();
        activity.pathInput.setText(media.getPath());
        click(activity, R.id.media_file_stream_btn);

        assertTrue(activity.isFinishing());
        // The screen stores the streamed path under last_media_file in the default preferences.
        assertEquals(media.getPath(), PreferenceManager.getDefaultSharedPreferences(app).getString("last_media_file", ""));
        // The server relays the own status: bit 2048 while the file streams.
        int me = service.teamTalk.getMyUserID();
        await(() -> (service.usersById.get(me).nStatusMode & 2048) != 0);
    }

    @Test
    public void anEmptyPathDoesNothingAndAMissingFileIsRefused() {
        StreamMediaActivity activity = open();
        activity.pathInput.setText("");
        click(activity, R.id.media_file_stream_btn);
        assertFalse(activity.isFinishing());
        // An empty path shows no error toast at all.
        assertNull(ShadowToast.getLatestToast());

        activity.pathInput.setText(new File(app.getCacheDir(), "hilang.wav").getPath());
        click(activity, R.id.media_file_stream_btn);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.err_stream_media), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picksAFileOnceAMediaPermissionIsGranted() throws Exception {
        StreamMediaActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.media_file_select_btn);
        // One request at a time: video first (code = ordinal + 1), audio waits in the queue.
        assertEquals(AppPermission.READ_MEDIA_VIDEO.ordinal() + 1, shadow.getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        activity.onRequestPermissionsResult(AppPermission.READ_MEDIA_VIDEO.ordinal() + 1,
                new String[]{Manifest.permission.READ_MEDIA_VIDEO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(AppPermission.READ_MEDIA_AUDIO.ordinal() + 1, shadow.getLastRequestedPermission().requestCode);
        // A rationale is made due before the denial, so the denial is expected to show the
        // permission_audiotx text.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, true);
        activity.onRequestPermissionsResult(AppPermission.READ_MEDIA_AUDIO.ordinal() + 1,
                new String[]{Manifest.permission.READ_MEDIA_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_audiotx), ShadowToast.getTextOfLatestToast());

        // Drains the recorded intents so the next one read is the chooser.
        while (shadow.getNextStartedActivityForResult() != null) {
            // the two permission requests
        }
        click(activity, R.id.media_file_select_btn);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // Request code 1 ties the chooser's result back to the file pick.
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        Uri picked = Uri.parse("content://com.example.files/document/lagu.wav");
        // A one-slot array, because the anonymous stream can only write to an effectively final
        // variable.
        Thread[] reader = new Thread[1];
        ByteArrayInputStream data = new ByteArrayInputStream(new byte[]{1, 2, 3});
        shadowOf(app.getContentResolver()).registerInputStream(picked, new InputStream() {
            @Override
            public int read() {
                // Records the reading thread so the test can check that the copy did not run on
                // the main thread.
                reader[0] = Thread.currentThread();
                return data.read();
            }
        });
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // An empty path field means the background copy has not finished yet.
        await(() -> activity.pathInput.getText().length() > 0);
        // The copy runs off the UI thread.
        assertTrue(reader[0] != null && reader[0] != Looper.getMainLooper().getThread());
        File copy = new File(activity.pathInput.getText().toString());
        // The copy takes its name from the last segment of the picked URI.
        assertEquals("lagu.wav", copy.getName());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
    }
}
