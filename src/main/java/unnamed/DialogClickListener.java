/*
 * Confirm-button handler that checks the dialog's EditText before starting background work. Mode 0
 * takes a name and starts a ServerAuthTask with the stored guest token; any other mode takes an
 * email address and starts a RecoveryRequestTask. Bad input sets an error on the field and keeps
 * the dialog open; good input dismisses it and shows loading before the task is queued on the
 * activity's executor.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import dk.galbemex.gui.SibarugaServerListActivity;

public final class DialogClickListener implements View.OnClickListener {
    public final SibarugaServerListActivity activity;
    public final EditText editText;
    public final AlertDialog dialog;
    public final int mode; // 0 = name entry, otherwise e-mail entry

    public DialogClickListener(SibarugaServerListActivity activity, EditText editText, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                SibarugaServerListActivity mainflag = this.activity;
                String name = EditTextUtils.textOf(editText);
                // Names shorter than two characters are rejected, so "A" fails while "Al" passes.
                if (name.length() < 2) {
                    editText.setError("Minimal 2 karakter");
                    return;
                }
                dialog.dismiss();
                // A missing guest_token preference yields an empty string; stored whitespace is
                // trimmed.
                String guestToken = mainflag.prefs().getString("guest_token", "").trim();
                mainflag.showLoading(true);
                activity.executor.execute(new ServerAuthTask(activity, name, guestToken, 1));
                return;
            default:
                SibarugaServerListActivity mainflag2 = this.activity;
                String emailText = EditTextUtils.textOf(editText);
                boolean v1 = emailText.isEmpty();
                boolean v2 = emailText.contains("@");
                // Only non-empty text containing '@' passes, so "a@" is accepted.
                if (v1 || !v2)
                    editText.setError("Email tidak valid");
                else {
                    dialog.dismiss();
                    mainflag2.showLoading(true);
                    RecoveryRequestTask recoveryRequestTask = new RecoveryRequestTask(mainflag2, emailText, 0);
                    mainflag2.executor.execute(recoveryRequestTask);
                }
        }
    }
}
