package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.Toast;

/**
 * A save or change from a dialog failed (mode 0 the address, 1 the own profile, 5 a citizen change):
 * the dialog, if any, stays open, its positive button takes clicks again and the error is shown.
 */
public final class ShowErrorRunnable implements Runnable {
    public final AlertDialog dialog;
    public final Activity activity;
    public final Exception error;
    public final int mode;

    public ShowErrorRunnable(AlertDialog dialog, Activity activity, Exception error, int mode) {
        this.dialog = dialog;
        this.activity = activity;
        this.error = error;
        this.mode = mode;
    }

    @Override
    public void run() {
        Button button = dialog == null ? null : dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) button.setEnabled(true);
        String failed = mode == 0 ? "Gagal menyimpan alamat: " : mode == 1 ? "Gagal menyimpan profil: " : "Gagal memperbarui keanggotaan: ";
        Toast.makeText(activity, failed + error.getMessage(), Toast.LENGTH_LONG).show();
    }
}
