package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.Toast;

/**
 * A backend change failed (mode 5: the citizen change): the dialog's button, if any, takes clicks
 * again and the error is shown.
 */
public final class DialogErrorTask implements Runnable {
    public final AlertDialog dialog;
    public final Exception error;
    public final Activity activity;

    public DialogErrorTask(AlertDialog dialog, Exception error, Activity activity, int mode) {
        this.dialog = dialog;
        this.error = error;
        this.activity = activity;
    }

    @Override
    public void run() {
        Button button = dialog == null ? null : dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) button.setEnabled(true);
        Toast.makeText(activity, "Gagal memperbarui keanggotaan: " + error.getMessage(), Toast.LENGTH_LONG).show();
    }
}
