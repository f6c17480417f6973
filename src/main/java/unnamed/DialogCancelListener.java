package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final DialogFragmentBase owner;

    public DialogCancelListener(DialogFragmentBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogFragmentBase fragment = this.owner;
        Dialog dialog = fragment.dialog;
        // Forwarded only while the fragment still holds its dialog. Otherwise the cancel is
        // ignored.
        if (dialog != null) {
            fragment.onCancel(dialog);
        }
    }
}
