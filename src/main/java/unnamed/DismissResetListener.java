/*
 * Clears the shared SibarugaApi.dialogShowing flag whenever the dialog it is attached to is
 * dismissed.
 */
package unnamed;

import android.content.DialogInterface;

public final class DismissResetListener implements DialogInterface.OnDismissListener {
    public final void onDismiss(DialogInterface dialogInterface) {
        SibarugaApi.dialogShowing = false;
    }
}
