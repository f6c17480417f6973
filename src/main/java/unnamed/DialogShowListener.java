/*
 * Adjusts an AlertDialog's window when the dialog is shown, with the treatment picked by mode.
 * Modes 0, 1 and 7, and any mode outside 0 to 8, make the window background transparent and set
 * the width to 90% of the display width with wrap-content height. Modes 2 to 6 and 8 delegate to
 * the activity's sizeDialog. The default branch first casts the activity to
 * SibarugaStableServerListActivity, so modes outside 0 to 8 need an activity of that subtype.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import dk.galbemex.gui.SibarugaServerListActivity;
import dk.galbemex.gui.SibarugaStableServerListActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final SibarugaServerListActivity activity;
    public final AlertDialog dialog;

    public DialogShowListener(SibarugaServerListActivity activity, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int mode = this.mode;
        AlertDialog dialog = this.dialog;
        SibarugaServerListActivity activity = this.activity;
        switch (mode) {
            case 0: {
                Window window = dialog.getWindow();
                // getWindow can return null, in which case the dialog is left unchanged.
                if (window != null) {
                    // ColorDrawable(0) has alpha 0 and is fully transparent; it replaces the
                    // window's default background.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    // On a 1080 px wide display, (int)(1080 * 0.9f) gives 972 px. A height of -2
                    // is WRAP_CONTENT.
                    window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9f), -2);
                }
                break;
            }
            case 1: {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9f), -2);
                }
                break;
            }
            case 2: {
                // For modes 2 to 6 and 8, the sizing rules live in the activity's sizeDialog.
                activity.sizeDialog(dialog);
                break;
            }
            case 3: {
                activity.sizeDialog(dialog);
                break;
            }
            case 4: {
                activity.sizeDialog(dialog);
                break;
            }
            case 5: {
                activity.sizeDialog(dialog);
                break;
            }
            case 6: {
                activity.sizeDialog(dialog);
                break;
            }
            case 7: {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9f), -2);
                }
                break;
            }
            case 8: {
                activity.sizeDialog(dialog);
                break;
            }
            default: {
                // Throws ClassCastException if the activity is not a
                // SibarugaStableServerListActivity.
                SibarugaStableServerListActivity serverListActivity = (SibarugaStableServerListActivity) activity;
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setLayout((int) (serverListActivity.getResources().getDisplayMetrics().widthPixels * 0.9f), -2);
                }
                break;
            }
        }
    }
}
