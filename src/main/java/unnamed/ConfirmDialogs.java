package unnamed;

import android.app.AlertDialog;

import dk.galbemex.gui.MainActivity;

/**
 * The YA/BATAL confirmation of a membership change; YA runs the action on its own thread, which
 * reports the result itself.
 */
public abstract class ConfirmDialogs {

    /** Closes the previous dialog first, so two dialogs never stack. */
    public static void show(AlertDialog previous, MainActivity activity, String title, String message, MembershipAction onYes) {
        if (previous != null && previous.isShowing()) previous.dismiss();
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("YA", (d, which) -> new Thread(onYes, "sibaruga-membership").start())
                .setNegativeButton("BATAL", null).create();
        dialog.setOnShowListener(new DialogShowListener2(dialog, 6));
        dialog.show();
    }
}
