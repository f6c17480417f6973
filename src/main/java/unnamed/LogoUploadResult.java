package unnamed;

import android.widget.Toast;

import dk.galbemex.gui.MainActivity;

/** Main-thread end of a channel logo upload: 1 done (the lists reload the logo), 2 failed. */
public final class LogoUploadResult implements Runnable {
    public final MainActivity activity;
    public final int result;

    public LogoUploadResult(MainActivity activity, int result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) return;
        Toast.makeText(activity, result == 1 ? "Logo channel diperbarui" : "Gagal memperbarui logo channel", Toast.LENGTH_SHORT).show();
        if (result == 1) activity.refreshViews();
    }
}
