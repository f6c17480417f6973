/*
 * Cancel listener bound to a server list activity: cancelling the dialog, for example by back or
 * an outside tap, opens the activity's login dialog.
 */
package unnamed;

import android.content.DialogInterface;

import dk.galbemex.gui.SibarugaServerListActivity;

public final class ServerCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Three branches are keyed by this value, and each one calls showLoginDialog, so any mode
     * gives the same result.
     */
    public final int mode;
    public final SibarugaServerListActivity activity;

    public ServerCancelListener(SibarugaServerListActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                this.activity.showLoginDialog();
                return;
            case 1:
                SibarugaServerListActivity listActivity = this.activity;
                listActivity.showLoginDialog();
                return;
            default:
                this.activity.showLoginDialog();
                return;
        }
    }
}
