/*
 * Each mode runs one follow-up on SibarugaServerListActivity. Mode 0 is a connection timeout
 * notice, mode 1 ends a password update by showing the login dialog, and any other mode ends a
 * profile photo update by refreshing the header and avatar.
 */
package unnamed;

import dk.galbemex.gui.SibarugaServerListActivity;

// Deferred UI actions of SibarugaServerListActivity, chosen by mode
public final class ServerListRunnable implements Runnable {
    public final int mode;
    public final SibarugaServerListActivity activity;

    public ServerListRunnable(SibarugaServerListActivity sibarugaServerListActivity, int n) {
        this.mode = n;
        this.activity = sibarugaServerListActivity;
    }

    @Override
    public final void run() {
        SibarugaServerListActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // Shown only if the activity is still connecting when this runs, so a connection
                // that ended first produces no message.
                if (activity.connecting) {
                    activity.showMessage("Koneksi ke server timeout. Silakan coba lagi.", true);
                }
                return;
            case 1:
                activity.showLoading(false);
                activity.showToast("Password berhasil diperbarui. Silakan masuk.");
                activity.showLoginDialog();
                return;
            default:
                activity.showLoading(false);
                activity.updateIdentityHeader();
                activity.identityAvatar.refresh();
                activity.showToast("Foto profil berhasil diperbarui.");
                return;
        }
    }
}
