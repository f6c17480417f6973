package dk.galbemex.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.latimjong.tt5.R;

import java.util.ArrayList;

import dk.galbemex.backend.SibarugaTeamTalkService;

import unnamed.ActivityState;
import unnamed.AppPermission;
import unnamed.ChatHost;
import unnamed.ItemActionListener;
import unnamed.ServerEntry;
import unnamed.ServerListAdapter2;

/**
 * Base of the server lists: binds the voice service for as long as the activity lives, so that a
 * chosen server can be handed to it, and hears the service's events (onLoginComplete) while bound.
 * Its own screen is the classic list of servers; ServerEntryActivity edits an entry (request 1).
 */
public class ServerListActivity extends AppCompatActivity implements ItemActionListener {

    public final ActivityState activityState = new ActivityState(this);
    /** The server last handed to the service. */
    public ServerEntry selectedServer;
    /** The classic list's servers and their rows. */
    public final ArrayList<ServerEntry> servers = new ArrayList<>();
    public RecyclerView serverList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, SibarugaTeamTalkService.class), activityState, BIND_AUTO_CREATE);
        // The Sibaruga list replaces this content with its own.
        setContentView(R.layout.activity_server_list);
        serverList = findViewById(R.id.server_list);
        serverList.setLayoutManager(new LinearLayoutManager(this));
        serverList.setAdapter(new ServerListAdapter2(this));
    }

    /** The edited server of ServerEntryActivity takes the place of the entry at "pos". */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || resultCode != RESULT_OK) return;
        int pos = data.getIntExtra("pos", -1);
        servers.set(pos, new Gson().fromJson(data.getStringExtra(ServerEntry.class.getName()), ServerEntry.class));
        serverList.getAdapter().notifyItemChanged(pos);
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
