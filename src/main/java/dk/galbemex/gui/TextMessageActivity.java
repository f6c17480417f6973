/*
 * Shows a private conversation and keeps it current by polling the bound voice service from a
 * main-thread handler. Once connected, the send button gets its listener and two self-rescheduling
 * loops start: updateView rereads the history every second and pollProfile rereads the peer's name
 * and status every five. Each loop first removes its own pending runnable, so a call from anywhere
 * leaves one run of it scheduled. The disconnect hook and onDestroy clear the handler, which stops
 * both loops.
 */
package dk.galbemex.gui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.latimjong.tt5.R;

import dk.galbemex.User;
import dk.galbemex.backend.SibarugaTeamTalkService;

import java.util.List;

import unnamed.ActivityState;
import unnamed.ChatHost;
import unnamed.ClientEvent;
import unnamed.CompatUtil;
import unnamed.ItemActionListener;
import unnamed.MessageActionHost;
import unnamed.MicGainConverter;
import unnamed.MultiActionClickListener;
import unnamed.TextMessageTask;

/**
 * Private chat with one user (extra "userid"). The history is the service's; it is read again
 * every second, and the other user's name and status every five seconds.
 */
public class TextMessageActivity extends AppCompatActivity implements ItemActionListener {

    public final ActivityState activityState = new ActivityState(this);
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The next read of the history. */
    public final Runnable pendingTask = new TextMessageTask(this, 1);
    /**
     * The peer's name-and-status read, which pollProfile reschedules every five seconds.
     */
    public final Runnable profileTask = new TextMessageTask(this, 0);
    public MessageActionHost messageAdapter;
    /**
     * The peer's user id from the "userid" extra; 0 when the extra is missing.
     */
    public int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_message);
        CompatUtil.applyWindowInsets(this);
        userId = getIntent().getIntExtra("userid", 0);
        messageAdapter = new MessageActionHost(this);
        ((ListView) findViewById(R.id.message_list)).setAdapter(messageAdapter);
        bindService(new Intent(this, SibarugaTeamTalkService.class), activityState, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Pending polls are dropped before unbinding, so none of them runs after this point.
        handler.removeCallbacksAndMessages(null);
        unbindService(activityState);
        activityState.onServiceDisconnected(null);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ChatHost service) {
        EditText input = findViewById(R.id.message_input);
        // The send listener gets the input field, the service, its teamTalk client and the peer
        // id, so sending needs no lookup here.
        findViewById(R.id.send_btn).setOnClickListener(new MultiActionClickListener(this, input, service, service.teamTalk, userId));
        // Both first reads are forced: the peer line gets the offline text if the user is unknown,
        // and the list is drawn even when empty.
        pollProfile(true);
        updateView(true);
    }

    @Override
    public void onServiceDisconnected(ChatHost service) {
        // Stops both polling loops; only the next onServiceConnected starts them again.
        handler.removeCallbacksAndMessages(null);
    }

    /** Shows the history again (all of it when forced, else only when it grew) and reads it again in a second. */
    public void updateView(boolean force) {
        handler.removeCallbacks(pendingTask);
        ChatHost service = activityState.getService();
        if (service == null) return;
        List<ClientEvent> history = service.getUserMessages(userId);
        // Unforced, the list is redrawn only when the count differs: with 12 messages shown and 12
        // in the service nothing happens, and a 13th message triggers a redraw.
        if (force || history.size() != messageAdapter.getCount()) {
            messageAdapter.setMessages(history);
            ListView list = findViewById(R.id.message_list);
            // Scrolls to the newest message at the bottom.
            list.setSelection(messageAdapter.getCount() - 1);
        }
        // Rescheduled even when nothing changed; the loop ends only when the service is gone or
        // the handler is cleared.
        handler.postDelayed(pendingTask, 1000);
    }

    /**
     * Delegates to updateView with the same flag.
     */
    public void pollMessages(boolean force) {
        updateView(force);
    }

    /** Shows the other user's name and status; a user who left keeps the last ones shown. */
    public void pollProfile(boolean force) {
        handler.removeCallbacks(profileTask);
        ChatHost service = activityState.getService();
        if (service == null) return;
        // Looked up by id among the logged-in users; null when the peer is not logged in.
        User user = service.usersById.get(userId);
        if (user != null) {
            ((TextView) findViewById(R.id.message_peer)).setText(MicGainConverter.getDisplayName(this, user));
            ((TextView) findViewById(R.id.message_peer_status)).setText(user.szStatusMsg == null ? "" : user.szStatusMsg);
        } else if (force) {
            ((TextView) findViewById(R.id.message_peer)).setText("User tidak online");
        }
        // Rescheduled whether or not the user was found, so a peer who logs back in shows up
        // within five seconds.
        handler.postDelayed(profileTask, 5000);
    }
}
