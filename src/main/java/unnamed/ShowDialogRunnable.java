/*
 * Closes the dialog whose save succeeded and shows a short toast. Mode 0 picks the address message
 * and any other mode the VIP style message.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.Toast;

import dk.galbemex.gui.MainActivity;

/** A dialog's save went through: closes it and says so (0 address, 1 VIP style). */
public final class ShowDialogRunnable implements Runnable {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final int mode;

    public ShowDialogRunnable(MainActivity activity, AlertDialog dialog, int mode) {
        this.activity = activity;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Dismisses the dialog only while it is still showing, so a dialog already closed is left
        // alone.
        if (dialog.isShowing()) dialog.dismiss();
        Toast.makeText(activity, mode == 0 ? "Alamat tersimpan" : "Gaya VIP tersimpan", Toast.LENGTH_SHORT).show();
    }
}
