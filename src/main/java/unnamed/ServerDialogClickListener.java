/*
 * Handles a dialog button click by closing the dialog and then passing the server address to
 * UiHelper.updateUserMetadata. The constructor used sets mode to 0 for a MainActivity host or 1
 * for a server-list host, and onClick casts context back to that type.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaServerListActivity;

public final class ServerDialogClickListener implements View.OnClickListener {

    public final int mode;
    public final AlertDialog dialog;
    public final AppCompatActivity context;
    /**
     * The server address string, passed unchanged to updateUserMetadata.
     */
    public final String address;

    public ServerDialogClickListener(AlertDialog dialog, MainActivity activity, String hostPort) {
        mode = 0;
        this.dialog = dialog;
        this.context = activity;
        this.address = hostPort;
    }

    public ServerDialogClickListener(SibarugaServerListActivity activity, AlertDialog dialog, String hostPort) {
        mode = 1;
        this.context = activity;
        this.dialog = dialog;
        this.address = hostPort;

    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                    MainActivity activity = (MainActivity) context;
                    // The dialog is dismissed before the metadata update runs, so it is already
                    // closing when the update starts.
                    dialog.dismiss();
                    UiHelper.updateUserMetadata(activity, address);
                    return;
                }

            default: {
                    SibarugaServerListActivity activity =
                            (SibarugaServerListActivity) context;
                    dialog.dismiss();
                    UiHelper.updateUserMetadata(activity, address);
                    return;
                }
        }
    }
}
