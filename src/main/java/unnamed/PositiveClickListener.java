/*
 * Handles the positive button for two kinds of dialog, and mode decides what target holds. With
 * mode 1 it is SharedPreferences: the guide flag is written, then the app's system settings page
 * opens. With any other mode it is an IoJsonTask, which runs on a new thread and ends in a toast
 * on the UI thread.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import dk.galbemex.gui.MainActivity;

/**
 * Positive dialog buttons: mode 1 marks the background guide as shown and opens the app's system
 * settings; mode 3 runs the confirmed task off the main thread and reports its outcome.
 */
public final class PositiveClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Object target;
    public final int mode;

    public PositiveClickListener(MainActivity activity, Object target, int mode) {
        this.activity = activity;
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only mode 1 takes this branch. Every other mode falls through to the task path below, so
        // target must be an IoJsonTask there.
        if (mode == 1) {
            ((SharedPreferences) target).edit().putBoolean("background_runtime_guide_v1", true).apply();
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
            return;
        }
        IoJsonTask task = (IoJsonTask) target;
        // The task runs off the main thread, so a slow task.run() cannot freeze the dialog or UI.
        new Thread(() -> {
            String message;
            try {
                task.run();
                message = "Berhasil";
            } catch (Exception e) {
                // The exception text is shown as is, so an exception without a message reads
                // "Gagal: null".
                message = "Gagal: " + e.getMessage();
            }
            // A lambda can capture only an effectively final local, and message is assigned on two
            // paths, so it is copied first.
            String shown = message;
            activity.runOnUiThread(() -> Toast.makeText(activity, shown, Toast.LENGTH_SHORT).show());
        }, "sibaruga-confirmed-action").start();
    }
}
