/*
 * Runnable that runs one of three activity callbacks, selected by constructor: announcing a
 * profile photo change, reporting a server list failure, or handling a login response. When mode 2
 * handling throws, it posts a new mode 1 task to the UI thread with the same flag and the caught
 * exception, so login failures reach the same error path as server list failures.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dk.galbemex.gui.SibarugaMainActivity;
import dk.galbemex.gui.SibarugaProfileImageView;
import dk.galbemex.gui.SibarugaServerListActivity;
import dk.galbemex.gui.SibarugaUserRowLayout;

import java.io.Serializable;

public final class MainActivityTask implements Runnable {
    public final int mode;
    public final AppCompatActivity host;
    public final Serializable payload;
    /**
     * In mode 0 it chooses between the two toast texts; in modes 1 and 2 it marks a member
     * account.
     */
    public final boolean flag;

    public MainActivityTask(SibarugaMainActivity activity, String normalizedUsername, boolean showRegistrationMessage) {
        this.mode = 0;
        this.host = activity;
        this.payload = normalizedUsername;
        this.flag = showRegistrationMessage;
    }

    public MainActivityTask(SibarugaServerListActivity activity, boolean member, Exception exception) {
        this.mode = 1;
        this.host = activity;
        this.flag = member;
        this.payload = exception;
    }

    public MainActivityTask(SibarugaServerListActivity activity, String response, String unusedWarnings, boolean member) {
        this.mode = 2;
        this.host = activity;
        this.payload = response;
        this.flag = member;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        boolean flag = this.flag;
        Serializable payload = this.payload;
        AppCompatActivity host = this.host;
        switch (mode) {
            case 0:
                SibarugaMainActivity activity = (SibarugaMainActivity) host;
                String name = (String) payload;
                String uname = SibarugaProfileImageView.normalizeCallsign(name);
                // Refresh the shown profile image only when it belongs to this user
                if (!uname.isEmpty() && uname.equals(SibarugaUserRowLayout.EMPTY)) {
                    ImageView imageProfile = (ImageView) SibarugaUserRowLayout.EMPTY_ROW_REFERENCE.get();
                    if (imageProfile != null) {
                        // The refresh is posted to the image view itself, and a null reference
                        // skips it.
                        imageProfile.post(new ImagePreviewDialog(imageProfile, uname));
                    }
                }
                Toast.makeText(activity, flag ? "Foto profil dihapus" : "Foto profil diperbarui", Toast.LENGTH_SHORT).show();
                return;

            case 1:
                SibarugaServerListActivity activity3 = (SibarugaServerListActivity) host;
                Exception ex = (Exception) payload;
                // The loading indicator is hidden first, so it is cleared on both the session
                // branch and the generic error branch.
                activity3.showLoading(false);
                if (flag) {
                    String msg = ex.getMessage();
                    // Only member accounts check for an expired session; a message containing
                    // "unauthorized" or "401" clears the session and reopens onboarding instead of
                    // showing the generic failure toast.
                    if (msg != null && (msg.contains("unauthorized") || msg.contains("401"))) {
                        activity3.clearSession();
                        activity3.showToast("Sesi Sibaruga berakhir. Silakan masuk kembali atau gunakan sebagai tamu.");
                        activity3.showOnboardingDialog();
                        return;
                    }
                }
                activity3.showToast("Gagal mengambil daftar server: ".concat(SibarugaServerListActivity.localizeError(ex)));
                return;

            default:
                SibarugaServerListActivity activity5 = (SibarugaServerListActivity) host;
                String response = (String) payload;
                try {
                    activity5.handleLoginResponse(response, activity5.isMemberAccount());
                    return;
                } catch (Exception error) {
                    activity5.runOnUiThread(new MainActivityTask(activity5, flag, error));
                    return;
                }
        }
    }
}
