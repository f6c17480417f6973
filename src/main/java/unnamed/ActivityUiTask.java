package unnamed;

import android.app.Activity;
import android.widget.Toast;

/**
 * Main-thread notice of a failed background job: 1 the member profile for the admin's meta editor
 * could not be loaded, 5 the VIP style was not saved.
 */
public final class ActivityUiTask implements Runnable {
    public final Activity activity;
    public final int mode;

    public ActivityUiTask(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 5) Toast.makeText(activity, "Gagal menyimpan gaya VIP", Toast.LENGTH_SHORT).show();
        else Toast.makeText(activity, "Gagal memuat profil user.", Toast.LENGTH_LONG).show();
    }
}
