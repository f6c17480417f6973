/*
 * Refreshes the member profile in two steps, picked by mode. Mode 1 reads the trimmed guest token
 * from the preferences and fetches the profile with ApiClient.fetchMe. Unless the result is
 * flagged enabled, it posts a mode 0 task carrying that result to the activity's UI thread. Mode 0
 * updates the name and status fields only where the user has left them unchanged, then saves the
 * fetched name, status and footer to the preferences.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import dk.galbemex.gui.MainActivity;

/**
 * Loads the member profile and fills the dialog fields that were left unedited.
 */
public final class ProfileUpdateTask implements Runnable {
    public final AlertDialog dialog;
    public final EditText nameField;
    public final EditText statusField;
    public final String originalName;
    public final Object target;
    public final String originalStatus;
    public final SharedPreferences prefs;

    public final int mode;

    /**
     * This is the mode 0 constructor. target holds the fetched AdSettings here and the activity in
     * mode 1, so each branch of run casts it to its own type.
     */
    public ProfileUpdateTask(AlertDialog dialog, EditText nameField, EditText statusField, String originalName, AdSettings payload, String originalStatus, SharedPreferences prefs) {
        this.mode = 0;
        this.dialog = dialog;
        this.nameField = nameField;
        this.statusField = statusField;
        this.originalName = originalName;
        this.target = payload;
        this.originalStatus = originalStatus;
        this.prefs = prefs;
    }

    public ProfileUpdateTask(SharedPreferences prefs, MainActivity activity, AlertDialog dialog, EditText nameField, EditText statusField, String originalName, String originalStatus) {
        this.mode = 1;
        this.prefs = prefs;
        this.target = activity;
        this.dialog = dialog;
        this.nameField = nameField;
        this.statusField = statusField;
        this.originalName = originalName;
        this.originalStatus = originalStatus;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                AdSettings p = (AdSettings) target;
                final String freshStatus = p.secondaryText;
                final String freshName = p.defaultText;

                // A closed dialog ends the task before the preference write as well, so the
                // fetched values are not saved in that case.
                if (!dialog.isShowing()) return;

                String currentName = nameField.getText() != null ? nameField.getText().toString() : "";
                String currentStatus = statusField.getText() != null ? statusField.getText().toString() : "";

                // Example: the name was "A" when the dialog opened. If the field still reads "A",
                // it gets the fetched name; if the user typed "B", it is left alone.
                boolean untouchedName = currentName.equals(originalName);
                boolean untouchedStatus = currentStatus.equals(originalStatus);

                if (untouchedName) {
                    nameField.setText(freshName);
                    // Moves the cursor to the end of the replaced name.
                    nameField.setSelection(nameField.length());
                }

                if (untouchedStatus) {
                    statusField.setText(freshStatus);
                }

                prefs
                        .edit()
                        .putString("member_display_name", freshName)
                        .putString("member_status_message", freshStatus)
                        .putString("member_address_display", p.footer)
                        .apply();
                break;
            case 1:
                Activity activity = (MainActivity) target;
                // Any exception while reading the token or fetching the profile is caught and
                // ignored, so the dialog keeps its current values.
                try {
                    String token = prefs.getString("guest_token", "");
                    // A stored null becomes an empty string, and surrounding whitespace is dropped
                    // before the request.
                    if (token == null) token = "";
                    else token = token.trim();

                    final AdSettings p2 = ApiClient.fetchMe(token);

                    // An enabled result stops here, so neither the fields nor the preferences are
                    // updated.
                    if (p2.enabled) return;

                    activity.runOnUiThread(
                            new ProfileUpdateTask(dialog, nameField, statusField, originalName, p2, originalStatus, prefs)
                    );
                } catch (Exception ignore) {
                }
                break;
        }
    }
}
