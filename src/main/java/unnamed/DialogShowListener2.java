/*
 * Show listener that applies SibarugaUtils.styleDialog to its stored dialog once the dialog
 * appears. The kind value is kept for dispatch, but every case, default included, makes the same
 * styling call.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import dk.galbemex.gui.SibarugaDrawerChannelListView;
import dk.galbemex.gui.SibarugaMainActivity;

import java.util.concurrent.ConcurrentHashMap;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final int kind;

    public DialogShowListener2(AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.dialog = alertDialog;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        // The DialogInterface passed to onShow is not used; styling always targets the AlertDialog
        // given to the constructor.
        switch (this.kind) {
            case 0:
                SibarugaUtils.styleDialog(this.dialog);
                return;
            case 1:
                // Reading this static field makes SibarugaDrawerChannelListView initialize, if it
                // has not yet, before the dialog is styled; the value is not otherwise read.
                ConcurrentHashMap concurrentHashMap = SibarugaDrawerChannelListView.channelControls;
                SibarugaUtils.styleDialog(this.dialog);
                return;
            case 2:
                SibarugaUtils.styleDialog(this.dialog);
                return;
            case 3:
                SibarugaUtils.styleDialog(this.dialog);
                return;
            case 4:
                SibarugaUtils.styleDialog(this.dialog);
                return;
            case 5:
                SibarugaUtils.styleDialog(this.dialog);
                return;
            default:
                SibarugaUtils.styleDialog(this.dialog);
                return;
        }
    }
}
