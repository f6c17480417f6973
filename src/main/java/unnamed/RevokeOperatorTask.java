/*
 * Two unrelated tasks share this class, and the constructor used decides which one is meaningful.
 * A server view holder with an entry supports launchServerEntry, which opens the server entry
 * editor. The main activity with a position and a username supports run, which posts a
 * revoke-operator moderation request. target and value are stored as Object and cast back in each
 * method, so each method works only with its matching constructor.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.ServerEntryActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class RevokeOperatorTask implements MainThreadTask, IoJsonTask {
    public final Object target;
    public final int position;
    public final Object value;

    public RevokeOperatorTask(ServerViewHolder target, ServerEntry value, int position) {
        this.target = target;
        this.value = value;
        this.position = position;
    }

    @Override
    public void launchServerEntry() {
        ServerViewHolder viewHolder = (ServerViewHolder)target;
        ServerEntry entry = (ServerEntry)value;
        ServerListAdapter2 adapter = viewHolder.adapter;
        Activity activity = adapter.activity;
        // The entry is copied into the intent, and "pos" carries the list position with it. The
        // editor starts with request code 1.
        Intent intent = new Intent(activity, ServerEntryActivity.class);
        intent = MicGainConverter.withServerEntry(intent, entry);
        intent.putExtra("pos", position);
        activity.startActivityForResult(intent, 1);
    }

    public RevokeOperatorTask(MainActivity target, int position, String value) {
        this.target = target;
        this.position = position;
        this.value = value;
    }

    @Override
    public Object run() throws IOException, JSONException {
        MainActivity activity = (MainActivity)target;
        String username = (String)value;
        BackendSession session = ModerationApi.readSession(activity);
        JSONObject body = ModerationApi.buildModerationBody(activity, position, username, "");
        return ModerationApi.parseModeration(ModerationApi.sendRequest("POST", "/channels/moderation/revoke-operator", session.token, body));
    }
}
