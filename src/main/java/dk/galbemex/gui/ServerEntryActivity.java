package dk.galbemex.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.latimjong.tt5.R;

import unnamed.EditTextPortValidator;
import unnamed.IndexedClickListener;
import unnamed.MicGainConverter;
import unnamed.ServerEntry;

/**
 * Edits one server of the classic list (extra named after ServerEntry's class, JSON; "pos" its
 * row) and returns it with the same extras. The ports are checked as they are typed, and a port
 * with an error is not saved.
 */
public class ServerEntryActivity extends AppCompatActivity {
    /** The form's fields. */
    public static final class Binding {
        public final EditText labelInput, hostInput, usernameInput, passwordInput, nicknameInput;
        public final TextInputEditText tcpPortInput, udpPortInput;
        public final CheckBox encryptedBox;

        Binding(Activity activity) {
            labelInput = activity.findViewById(R.id.server_label);
            hostInput = activity.findViewById(R.id.server_host);
            tcpPortInput = activity.findViewById(R.id.server_tcpport);
            udpPortInput = activity.findViewById(R.id.server_udpport);
            usernameInput = activity.findViewById(R.id.server_username);
            passwordInput = activity.findViewById(R.id.server_password);
            nicknameInput = activity.findViewById(R.id.server_nickname);
            encryptedBox = activity.findViewById(R.id.server_encrypted);
        }
    }

    public Binding binding;
    public ServerEntry entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_entry);
        binding = new Binding(this);
        entry = new Gson().fromJson(getIntent().getStringExtra(ServerEntry.class.getName()), ServerEntry.class);
        if (entry == null) entry = new ServerEntry();
        binding.labelInput.setText(entry.name);
        binding.hostInput.setText(entry.host);
        binding.tcpPortInput.setText(String.valueOf(entry.tcpPort));
        binding.udpPortInput.setText(String.valueOf(entry.udpPort));
        binding.usernameInput.setText(entry.username);
        binding.passwordInput.setText(entry.password);
        binding.nicknameInput.setText(entry.nickname);
        binding.encryptedBox.setChecked(entry.encrypted);
        binding.tcpPortInput.addTextChangedListener(new EditTextPortValidator(binding.tcpPortInput));
        binding.udpPortInput.addTextChangedListener(new EditTextPortValidator(binding.udpPortInput));
        findViewById(R.id.server_label_copy).setOnClickListener(new IndexedClickListener(4, this));
        findViewById(R.id.server_save).setOnClickListener(v -> save());
    }

    /** Returns the edited server unless a port field shows an error. */
    public void save() {
        if (binding.tcpPortInput.getError() != null || binding.udpPortInput.getError() != null) return;
        entry.name = binding.labelInput.getText().toString();
        entry.host = binding.hostInput.getText().toString().trim();
        entry.tcpPort = port(binding.tcpPortInput);
        entry.udpPort = port(binding.udpPortInput);
        entry.username = binding.usernameInput.getText().toString();
        entry.password = binding.passwordInput.getText().toString();
        entry.nickname = binding.nicknameInput.getText().toString();
        entry.encrypted = binding.encryptedBox.isChecked();
        Intent result = new Intent().putExtra("pos", getIntent().getIntExtra("pos", -1));
        setResult(RESULT_OK, MicGainConverter.withServerEntry(result, entry));
        finish();
    }

    /** A blank port field counts as 0. */
    static int port(EditText input) {
        String text = input.getText().toString().trim();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
