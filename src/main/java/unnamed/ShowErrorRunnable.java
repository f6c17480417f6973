package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.Toast;

/**
 * A save from a dialog failed (mode 0 the address, 1 the own profile): the dialog stays open, its
 * save button takes clicks again and the error is shown.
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
        Button save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (save != null) save.setEnabled(true);
        Toast.makeText(activity, (mode == 0 ? "Gagal menyimpan alamat: " : "Gagal menyimpan profil: ") + error.getMessage(), Toast.LENGTH_LONG).show();
    }
}
