/*
 * Handles the buttons of a dialog on SibarugaStableServerListActivity; every mode dismisses the
 * dialog first, then calls one action on the activity. Mode 0 reauthenticates, mode 1 clears the
 * session then shows onboarding, and mode 2 clears the session then shows the guest dialog with
 * false. Mode 3 opens an account deletion confirmation, mode 4 shows login, mode 5 shows
 * registration, and any other mode shows the guest dialog with true.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import dk.galbemex.gui.SibarugaServerListActivity;
import dk.galbemex.gui.SibarugaStableServerListActivity;

public final class StableServerDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final SibarugaStableServerListActivity activity;
    public final AlertDialog dialog;

    public StableServerDialogClickListener(SibarugaStableServerListActivity sibarugaStableServerListActivity, AlertDialog alertDialog, int n) {
        this.mode = n;
        this.activity = sibarugaStableServerListActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        int n = this.mode;
        AlertDialog alertDialog = this.dialog;
        SibarugaServerListActivity sibarugaServerListActivity = this.activity;
        switch (n) {
            case 0: {
                alertDialog.dismiss();
                sibarugaServerListActivity.reauthenticate();
                return;
            }
            case 1: {
                alertDialog.dismiss();
                sibarugaServerListActivity.clearSession();
                sibarugaServerListActivity.showOnboardingDialog();
                return;
            }
            case 2: {
                alertDialog.dismiss();
                sibarugaServerListActivity.clearSession();
                sibarugaServerListActivity.showGuestDialog(false);
                return;
            }
            case 3: {
                alertDialog.dismiss();
                // The first dialog is gone before the confirmation opens. Its cancel button has no
                // listener and only closes it, while the continue button hands off to
                // ConfirmDialogClickListener in mode 3.
                new AlertDialog.Builder(sibarugaServerListActivity).setTitle("Hapus Akun Kanalora").setMessage("Penghapusan akun bersifat permanen. Akun, sesi login dan data profil terkait akan dihapus. Lanjutkan ke halaman penghapusan akun?").setNegativeButton("BATAL", null).setPositiveButton("LANJUT", new ConfirmDialogClickListener(3, sibarugaServerListActivity)).show();
                return;
            }
            case 4: {
                alertDialog.dismiss();
                sibarugaServerListActivity.showLoginDialog();
                return;
            }
            case 5: {
                alertDialog.dismiss();
                sibarugaServerListActivity.showRegisterDialog();
                return;
            }
        }
        // Modes outside 0 to 5 fall out of the switch to here.
        alertDialog.dismiss();
        sibarugaServerListActivity.showGuestDialog(true);
    }
}
