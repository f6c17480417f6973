package dk.galbemex.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dk.galbemex.backend.SibarugaTeamTalkService;

import unnamed.ActivityState;
import unnamed.AppPermission;
import unnamed.ChatHost;
import unnamed.ItemActionListener;
import unnamed.ServerEntry;

/**
 * Base of the server lists: binds the voice service for as long as the activity lives, so that a
 * chosen server can be handed to it, and hears the service's events (onLoginComplete) while bound.
 */
public class ServerListActivity extends AppCompatActivity implements ItemActionListener {
    /**
     * Read by other classes only to load this class; they carry no state.
     */
    public static int DEFAULT_FLAGS, defaultFlags;

    public final ActivityState activityState = new ActivityState(this);
    /** The server last handed to the service. */
    public ServerEntry selectedServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, SibarugaTeamTalkService.class), activityState, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        unbindService(activityState);
        activityState.onServiceDisconnected(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppPermission.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onServiceConnected(ChatHost service) {
    }

    @Override
    public void onServiceDisconnected(ChatHost service) {
    }

    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
