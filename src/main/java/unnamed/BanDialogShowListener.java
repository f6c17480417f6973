/*
 * Replaces the ban dialog's positive-button handling once the dialog is shown, so a tap checks the
 * reason first. A valid tap disables the button and sends the ban on a worker thread. Back on the
 * UI thread it either closes the dialog with a success toast or enables the button again and shows
 * the error.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import dk.galbemex.gui.MainActivity;

import org.json.JSONObject;

/**
 * Wires the BAN button once the dialog is on screen: a reason of at least 3 characters is needed,
 * then the ban goes to the backend and the dialog closes when it went through.
 */
public final class BanDialogShowListener implements DialogInterface.OnShowListener, View.OnClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final EditText reasonInput;
    public final Spinner durationSpinner;
    public final String token;
    public final String username;
    public final String displayName;

    public BanDialogShowListener(MainActivity activity, AlertDialog dialog, EditText reasonInput, Spinner durationSpinner, String token, String username, String displayName) {
        this.activity = activity;
        this.dialog = dialog;
        this.reasonInput = reasonInput;
        this.durationSpinner = durationSpinner;
        this.token = token;
        this.username = username;
        this.displayName = displayName;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        SibarugaUtils.styleDialog(dialog);
        // A listener set on the button itself replaces the dialog's own click handling, so the
        // dialog stays open after a short reason or a failed request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String reason = EditTextUtils.textOf(reasonInput);
        // For example "ab" (2 characters) is rejected with an error on the field, and nothing is
        // sent.
        if (reason.length() < 3) {
            reasonInput.setError("Alasan minimal 3 karakter");
            return;
        }
        // The spinner position indexes UiHelper.durationMinutes, so the spinner's entries must
        // line up with that array.
        int minutes = UiHelper.durationMinutes[durationSpinner.getSelectedItemPosition()];
        // Disabled so more taps cannot send the ban again while the request runs; only the failure
        // path enables it again.
        view.setEnabled(false);
        // The request runs off the main thread; every dialog, button and toast change goes back
        // through runOnUiThread.
        new Thread(() -> {
            try {
                SibarugaApi.requestJson("POST", "/admin/bans", token, new JSONObject().put("username", username)
                        .put("reason", reason).put("duration_minutes", minutes));
                activity.runOnUiThread(() -> {
                    dialog.dismiss();
                    Toast.makeText(activity, displayName + " berhasil diban.", Toast.LENGTH_LONG).show();
                });
            } catch (Exception e) {
                activity.runOnUiThread(() -> {
                    view.setEnabled(true);
                    Toast.makeText(activity, "BAN gagal: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }, "sibaruga-ban").start();
    }
}
