/*
 * Lets the user pick a media file or type its path, then stream it through the bound voice
 * service. onCreate fills the path field, wires both buttons to one shared listener and binds the
 * service through activityState. The chooser's result comes back in onActivityResult, which copies
 * the picked content on a worker thread and writes the copy's path into the field when done. The
 * service hooks are empty, so nothing here waits for the connection.
 */
package dk.galbemex.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.latimjong.tt5.R;

import dk.galbemex.backend.SibarugaTeamTalkService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import unnamed.ActivityState;
import unnamed.AppPermission;
import unnamed.ChatHost;
import unnamed.IndexedClickListener;
import unnamed.ItemActionListener;

/**
 * Streams a media file to the current channel. The path starts as the last file streamed; a
 * picked file is copied into the cache, since the client streams from a file path.
 */
public class StreamMediaActivity extends AppCompatActivity implements ItemActionListener {
    public final ActivityState activityState = new ActivityState(this);
    public EditText pathInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_media);
        pathInput = findViewById(R.id.media_file_path);
        // Prefilled from the default preferences key "last_media_file"; with no saved value the
        // field starts empty.
        pathInput.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("last_media_file", ""));
        // One IndexedClickListener with index 15 serves both the select and the stream button, so
        // that listener tells them apart.
        View.OnClickListener listener = new IndexedClickListener(15, this);
        findViewById(R.id.media_file_select_btn).setOnClickListener(listener);
        findViewById(R.id.media_file_stream_btn).setOnClickListener(listener);
        bindService(new Intent(this, SibarugaTeamTalkService.class), activityState, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Unbinding first and then calling the disconnect hook clears activityState's service and
        // removes this activity from the service's listeners.
        unbindService(activityState);
        activityState.onServiceDisconnected(null);
        super.onDestroy();
    }

    /** Request 1: the file chooser. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful chooser result (request 1) that carries a URI is handled; a cancel or
        // a missing URI leaves the field unchanged.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        // getName keeps only the last path part, so the copy lands directly in the cache folder: a
        // segment "primary:Music/song.mp3" becomes cacheDir/song.mp3.
        File file = new File(getCacheDir(), new File(uri.getLastPathSegment()).getName());
        // A long recording takes a while to copy, so the copy runs off the UI thread.
        new Thread(() -> {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                // REPLACE_EXISTING lets a later pick with the same name overwrite the earlier copy
                // instead of failing.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // The field changes only after the copy has finished, and on the UI thread, so the
                // path shown is that of the complete copy.
                runOnUiThread(() -> pathInput.setText(file.getPath()));
            } catch (IOException e) {
                runOnUiThread(() -> Toast.makeText(this, R.string.err_stream_media, Toast.LENGTH_LONG).show());
            }
        }, "sibaruga-media-copy").start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to AppPermission together with this activity and the
        // request code.
        AppPermission.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onServiceConnected(ChatHost service) {
    }

    @Override
    public void onServiceDisconnected(ChatHost service) {
    }
}
