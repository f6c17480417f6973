package unnamed;

import android.app.AlertDialog;

import dk.galbemex.gui.MainActivity;

/**
 * Dismisses a dialog and runs the chosen {@link SessionOverrideTask} variant on the background
 * executor.
 */
public final class DialogChoiceTask implements Runnable {
    public final int mode;

    public final AlertDialog dialog;

    public final MainActivity activity;

    public final int choiceIndex;

    public final String title;

    public final String message;

    public final UserPermissions listener;

    public DialogChoiceTask(AlertDialog dialog, MainActivity activity, int choiceIndex, String title, String message, UserPermissions listener, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.activity = activity;
        this.choiceIndex = choiceIndex;
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Both branches dismiss the dialog before queuing the work. They differ only in the
        // SessionOverrideTask mode (0 or 1). BackgroundLoadTask gets mode 28 in both.
        switch (mode) {
            case 0:
                this.dialog.dismiss();
                MainActivity activity = this.activity;
                UiHelper2.backgroundExecutor.execute(new BackgroundLoadTask(new SessionOverrideTask(activity, this.choiceIndex, this.title, this.message, this.listener, 0), 28, activity));
                break;
            default:
                this.dialog.dismiss();
                MainActivity activity2 = this.activity;
                UiHelper2.backgroundExecutor.execute(new BackgroundLoadTask(new SessionOverrideTask(activity2, this.choiceIndex, this.title, this.message, this.listener, 1), 28, activity2));
                break;
        }
    }
}
