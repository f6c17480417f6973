package unnamed;

import android.widget.Toast;

import dk.galbemex.gui.MainActivity;

/** Main-thread notice of a failed background job (5: the VIP style was not saved). */
public final class MainUiTask implements Runnable {
    public final MainActivity activity;

    public MainUiTask(MainActivity activity, int mode) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, "Gagal menyimpan gaya VIP", Toast.LENGTH_SHORT).show();
    }
}
