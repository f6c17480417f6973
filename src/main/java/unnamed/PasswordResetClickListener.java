/*
 * Checks the new password typed twice in the reset dialog and, when it passes, hands it to a
 * ServerListTask on the activity's executor. The length check runs before the match check. A
 * failed check marks the offending field with an error and returns, leaving the dialog open for
 * another try.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import dk.galbemex.gui.SibarugaServerListActivity;

/**
 * SIMPAN PASSWORD of the new-password dialog: the password needs 8 characters and the same text
 * twice, then the recovery request is reset with it.
 */
public final class PasswordResetClickListener implements View.OnClickListener {
    public final SibarugaServerListActivity activity;
    public final EditText passwordInput;
    public final EditText confirmInput;
    public final AlertDialog dialog;
    public final String requestId;
    public final String resetToken;

    public PasswordResetClickListener(SibarugaServerListActivity activity, EditText passwordInput, EditText confirmInput, AlertDialog dialog, String requestId, String resetToken) {
        this.activity = activity;
        this.passwordInput = passwordInput;
        this.confirmInput = confirmInput;
        this.dialog = dialog;
        this.requestId = requestId;
        this.resetToken = resetToken;
    }

    @Override
    public void onClick(View view) {
        String password = passwordInput.getText().toString();
        // The check counts characters of the raw text, spaces included: "abc1234" has 7 and is
        // refused, while "abcd1234" passes.
        if (password.length() < 8) {
            passwordInput.setError("Minimal 8 karakter");
            return;
        }
        // Compared exactly, with no trimming, so "abcd1234 " in the confirm field does not match
        // "abcd1234".
        if (!password.equals(confirmInput.getText().toString())) {
            confirmInput.setError("Password tidak sama");
            return;
        }
        // Reached only when both checks pass. The dialog closes and the loading state shows before
        // the task is queued.
        dialog.dismiss();
        activity.showLoading(true);
        activity.executor.execute(new ServerListTask(activity, requestId, resetToken, password, 0));
    }
}
