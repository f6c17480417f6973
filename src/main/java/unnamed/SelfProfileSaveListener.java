/*
 * Validates the self-profile dialog and saves it either locally or through a background
 * ServerConnectTask. The display name falls back from the input to displayName and then to
 * username, and it must reach 2 characters; the status is capped at 160. Name and status only
 * count as changed when their one-element flag arrays, read at click time, are true; otherwise the
 * current values are kept. A change needs a non-empty guest token and runs on a named thread,
 * while a busy-state-only change goes straight to doChangeStatus and closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaMainActivity;

public final class SelfProfileSaveListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final EditText nameInput;
    public final EditText statusInput;
    public final RadioButton busyButton;
    public final User user;
    public final SharedPreferences prefs;
    public final MainActivity mainActivity;
    public final SibarugaMainActivity activity;
    public final String displayName;
    public final String username;
    public final boolean[] nameSynced;
    public final boolean[] statusSynced;
    public final boolean[] serverFlags;
    public final boolean dismissOnly;

    public SelfProfileSaveListener(AlertDialog dialog, SharedPreferences prefs, EditText nameInput, EditText statusInput, RadioButton busyButton, User user, MainActivity mainActivity, SibarugaMainActivity activity, String displayName, String username, boolean dismissOnly, boolean[] nameSynced, boolean[] statusSynced, boolean[] serverFlags) {
        this.dismissOnly = dismissOnly;
        this.dialog = dialog;
        this.displayName = displayName;
        this.username = username;
        this.nameInput = nameInput;
        this.statusInput = statusInput;
        this.busyButton = busyButton;
        this.user = user;
        this.prefs = prefs;
        this.nameSynced = nameSynced;
        this.mainActivity = mainActivity;
        this.statusSynced = statusSynced;
        this.serverFlags = serverFlags;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A dismiss-only listener closes the dialog without reading any input.
        if (this.dismissOnly) this.dialog.dismiss();
        else {
            String localName = nameInput.getText() == null ? "" : nameInput.getText().toString();
            String name = localName == null ? "" : localName.trim();
            String username = this.username;
            if (name.isEmpty()) name = displayName == null ? "" : displayName.trim();
            // Example: blank input with displayName " Ana " gives "Ana". A final length under 2
            // keeps the dialog open with an error.
            if (name.isEmpty()) name = username.trim();
            if (name.length() < 2) { nameInput.setError("Nama tampilan terlalu pendek"); return; }

            String statusMsg = statusInput.getText() == null ? "" : EditTextUtils.textOf(statusInput);
            if (statusMsg.length() > 160) { statusInput.setError("Status maksimal 160 karakter"); return; }

            int mode = busyButton.isChecked() ? 1 : 0;
            // The lowest byte of the status mode carries the busy flag
            int st = (user.nStatusMode & ~0xFF) | mode;

            String token = prefs.getString("guest_token", "");
            token = token == null ? "" : token.trim();

            // Changes are measured before the unsynced fields are overwritten below, so an
            // unsynced field never triggers a server save.
            boolean nameChanged = nameSynced[0] && !name.equals(MicGainConverter.getDisplayName(
                    mainActivity.getBaseContext(), user));
            String currentStatus = user.szStatusMsg == null ? "" :
                    user.szStatusMsg.trim();
            boolean serverStatusChanged = statusSynced[0] && !statusMsg.equals(currentStatus);

            if (!nameSynced[0]) name = MicGainConverter.getDisplayName(mainActivity.getBaseContext(), user);
            if (!statusSynced[0]) statusMsg = currentStatus;
            if (nameChanged || serverStatusChanged) {
                // Without a token, the dialog stays open and nothing is sent.
                if (token.isEmpty()) {
                    Toast.makeText(mainActivity, "Sesi backend tidak tersedia.",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // Disabling the save button before the thread starts blocks a second save while
                // one is in flight.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                new Thread(new ServerConnectTask(token, name, statusMsg, nameChanged,
                        serverStatusChanged, mainActivity, serverFlags, activity, prefs, st,
                        username, mode, dialog), "exampleapp-self-profile-save").start();
            } else {
                // Nothing synced changed, so the current status text is sent again with the new
                // mode.
                mainActivity.getClient().doChangeStatus(st, currentStatus);
                Toast.makeText(mainActivity, mode == 1 ? "Status: Sibuk" :
                        "Status: Hadir", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }
    }
}
