/*
 * Forwards a dialog's cancel event to the owning fragment's onCancel. It passes the fragment's
 * current dialog, not the interface it received.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final DialogFragment owner;

    public DialogCancelListener(DialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogFragment fragment = this.owner;
        Dialog dialog = fragment.getDialog();
        // Skipped when the fragment no longer holds a dialog.
        if (dialog != null) {
            fragment.onCancel(dialog);
        }
    }
}
