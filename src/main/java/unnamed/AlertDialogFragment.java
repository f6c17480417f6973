package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogFragment extends kf {
    public DialogInterface.OnCancelListener cancelListener;
    public AlertDialog alertDialog;
    public Dialog dialog;

    @Override
    public final Dialog P() {
        Dialog dialog = this.dialog;
        if (dialog == null) {
            this.a0 = false;
            if (alertDialog == null) {
                Context context = this.j();
                gm.h(context);
                alertDialog = new AlertDialog.Builder(context).create();
            }
            dialog = alertDialog;
        }
        return dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        DialogInterface.OnCancelListener listener = cancelListener;
        // The cancel listener is optional. Without one, cancelling does nothing here.
        if (listener != null) listener.onCancel(dialog);
    }
}
