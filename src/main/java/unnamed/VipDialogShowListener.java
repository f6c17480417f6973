/*
 * Runs when the VIP dialog appears. It styles the dialog and, for an editable dialog with a
 * positive button, replaces that button's click handling. A tap then starts a background save on a
 * named thread instead of the default close.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.Spinner;

import dk.galbemex.gui.MainActivity;

/**
 * Wires SIMPAN of the MEMBER VIP dialog (present only when the account may edit): it saves the
 * chosen crown, name colour and frame in the background (UiTask, VIP style save).
 */
public final class VipDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final boolean editable;
    public final Spinner crown;
    public final Spinner frame;
    public final Spinner color;
    public final String callsign;
    public final MainActivity activity;

    public VipDialogShowListener(AlertDialog dialog, boolean editable, Spinner crown, Spinner frame, Spinner color, String callsign, MainActivity activity) {
        this.dialog = dialog;
        this.editable = editable;
        this.crown = crown;
        this.frame = frame;
        this.color = color;
        this.callsign = callsign;
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface d) {
        SibarugaUtils.styleDialog(dialog);
        Button save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Without edit rights or without the button, the buttons keep their default behaviour.
        if (!editable || save == null) return;
        save.setOnClickListener(v -> {
            // Disabled first, so a second tap cannot start another save while one runs.
            save.setEnabled(false);
            // getSelectedItemPosition gives -1 when nothing is selected; the max keeps the colour
            // index at 0 or above, so -1 picks NAME_COLOR_KEYS[0].
            String nameColor = ColorMatrices.NAME_COLOR_KEYS[Math.max(0, color.getSelectedItemPosition())];
            new Thread(new UiTask(callsign, crown.getSelectedItemPosition(), nameColor, frame.getSelectedItemPosition(), activity, dialog), "sibaruga-vip-style").start();
        });
    }
}
