package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import dk.galbemex.gui.SibarugaServerListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Finishes the server form once the dialog is showing.
 */
public final class ServerDialogShowListener2 implements DialogInterface.OnShowListener {
    public final SibarugaServerListActivity listActivity;
    public final AlertDialog dialog;
    public final EditText hostField;
    public final EditText portField;
    public final boolean secure;
    public final EditText passwordField;
    public final Spinner typeSpinner;
    public final Spinner modeSpinner;
    public final List serverList;
    public final ArrayList entries;
    public final String nameValue;
    public final String keyValue;

    public ServerDialogShowListener2(AlertDialog dialog, EditText hostField, EditText portField,
            EditText passwordField, Spinner typeSpinner, Spinner modeSpinner,
            SibarugaServerListActivity listActivity, String nameValue, String keyValue,
            ArrayList entries, List serverList, boolean secure) {
        this.listActivity = listActivity;
        this.dialog = dialog;
        this.hostField = hostField;
        this.portField = portField;
        this.secure = secure;
        this.passwordField = passwordField;
        this.typeSpinner = typeSpinner;
        this.modeSpinner = modeSpinner;
        this.serverList = serverList;
        this.entries = entries;
        this.nameValue = nameValue;
        this.keyValue = keyValue;
    }

    public final void onShow(DialogInterface dialogInterface) {
        int i = SibarugaServerListActivity.defaultFlags;
        SibarugaServerListActivity sibarugaServerListActivity = this.listActivity;
        // Sizing waits until now because the dialog window only exists after show.
        sibarugaServerListActivity.sizeDialog(this.dialog);
        // Buttons are only available after show. Putting a listener directly on the positive
        // button replaces its default auto-dismiss, so the form handler decides whether the dialog
        // closes.
        this.dialog.getButton(-1).setOnClickListener(new ServerFormClickListener(this.dialog,
                this.hostField,
                this.portField,
                this.passwordField,
                this.typeSpinner,
                this.modeSpinner,
                sibarugaServerListActivity,
                this.nameValue,
                this.keyValue,
                this.entries,
                this.serverList,
                this.secure));
    }
}
