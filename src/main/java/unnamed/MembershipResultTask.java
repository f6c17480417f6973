package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

/**
 * A citizen change went through: closes the dialog, if any, and says so, also when the removed
 * user was kicked from the closed channel.
 */
public final class MembershipResultTask implements Runnable {
    public final String username;
    public final boolean kicked;
    public final Activity activity;
    public final AlertDialog dialog;

    public MembershipResultTask(String username, boolean kicked, Activity activity, AlertDialog dialog) {
        this.username = username;
        this.kicked = kicked;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog != null) dialog.dismiss();
        Toast.makeText(activity, kicked ? "Keanggotaan " + username + " diperbarui; user dikeluarkan dari channel."
                : "Keanggotaan " + username + " diperbarui.", Toast.LENGTH_SHORT).show();
    }
}
