package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaMainActivity;

/**
 * Wires the positive button once the dialog is on screen.
 */
public final class ServerDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final String host;
    public final EditText hostField;
    public final SharedPreferences prefs;
    public final RadioButton radioButton;
    public final boolean isEditing;
    public final MainActivity mainActivity;
    public final SibarugaMainActivity sibarugaActivity;
    public final User user;
    public final boolean[] initialRights;
    public final boolean[] rights;
    public final boolean[] selectedRights;
    public final EditText portField;
    public final String username;

    public ServerDialogShowListener(AlertDialog alertDialog, SharedPreferences sharedPreferences, EditText editText, EditText editText2, RadioButton radioButton, User user, MainActivity mainActivity, SibarugaMainActivity sibarugaMainActivity, String str, String str2, boolean z, boolean[] zArr, boolean[] zArr2, boolean[] zArr3) {
        this.dialog = alertDialog;
        this.isEditing = z;
        this.host = str;
        this.username = str2;
        this.hostField = editText;
        this.portField = editText2;
        this.radioButton = radioButton;
        this.user = user;
        this.prefs = sharedPreferences;
        this.initialRights = zArr;
        this.mainActivity = mainActivity;
        this.rights = zArr2;
        this.selectedRights = zArr3;
        this.sibarugaActivity = sibarugaMainActivity;
    }

    /**
     * AlertDialog buttons exist only after show. Replacing the positive button's click listener
     * stops the automatic dismiss, so SelfProfileSaveListener decides when the dialog closes. The
     * three boolean arrays are handed on as the same objects, not copies.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = this.dialog;
        SibarugaUtils.styleDialog(alertDialog);
        alertDialog.getButton(-1).setOnClickListener(new SelfProfileSaveListener(alertDialog, this.prefs, this.hostField, this.portField, this.radioButton, this.user, this.mainActivity, this.sibarugaActivity, this.host, this.username, this.isEditing, this.initialRights, this.rights, this.selectedRights));
    }
}
