package unnamed;

import android.app.Activity;
import android.widget.Toast;

/**
 * Mode 1: the member profile for the admin's meta editor could not be loaded.
 */
public final class ActivityUiTask implements Runnable {
    public final Activity activity;

    public ActivityUiTask(Activity activity, int mode) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, "Gagal memuat profil user.", Toast.LENGTH_LONG).show();
    }
}
