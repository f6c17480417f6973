/*
 * Wires a profile dialog's positive button once the dialog is shown. onShow styles the dialog,
 * then sets a SelfProfileSaveListener built from every stored input as the button's click
 * listener. The button exists only after showing, which is why this runs in onShow. With its own
 * listener set, the button no longer dismisses the dialog by itself, and closing is left to the
 * save listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaMainActivity;

public final class ServerDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final String displayName;
    public final EditText nameInput;
    public final SharedPreferences prefs;
    public final RadioButton busyButton;
    public final boolean dismissOnly;
    public final MainActivity mainActivity;
    public final SibarugaMainActivity sibarugaActivity;
    public final User user;
    /**
     * The boolean arrays are handed over by reference, so the save listener and any other holder
     * of the same arrays see each other's writes.
     */
    public final boolean[] nameSynced;
    public final boolean[] statusSynced;
    public final boolean[] serverFlags;
    public final EditText statusInput;
    public final String username;

    public ServerDialogShowListener(AlertDialog dialog, SharedPreferences prefs, EditText nameInput, EditText statusInput, RadioButton busyButton, User user, MainActivity mainActivity, SibarugaMainActivity sibarugaActivity, String displayName, String username, boolean dismissOnly, boolean[] nameSynced, boolean[] statusSynced, boolean[] serverFlags) {
        this.dialog = dialog;
        this.dismissOnly = dismissOnly;
        this.displayName = displayName;
        this.username = username;
        this.nameInput = nameInput;
        this.statusInput = statusInput;
        this.busyButton = busyButton;
        this.user = user;
        this.prefs = prefs;
        this.nameSynced = nameSynced;
        this.mainActivity = mainActivity;
        this.statusSynced = statusSynced;
        this.serverFlags = serverFlags;
        this.sibarugaActivity = sibarugaActivity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = this.dialog;
        SibarugaUtils.styleDialog(alertDialog);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SelfProfileSaveListener(alertDialog, this.prefs, this.nameInput, this.statusInput, this.busyButton, this.user, this.mainActivity, this.sibarugaActivity, this.displayName, this.username, this.dismissOnly, this.nameSynced, this.statusSynced, this.serverFlags));
    }
}
