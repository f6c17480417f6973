/*
 * Finishes the address dialog once it is on screen: it styles the dialog and replaces the positive
 * button's click handling. The replacement, AddressEditListener, gets every field and list handed
 * in here, so its checks decide whether the dialog closes.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import dk.galbemex.gui.MainActivity;

import java.util.ArrayList;

/** Styles the address dialog once shown and gives SIMPAN its checks (AddressEditListener), so a refused entry keeps it open. */
public final class AddressDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final SharedPreferences prefs;
    public final EditText location;
    public final Spinner province;
    public final Spinner regency;
    public final MainActivity activity;
    public final String token;
    public final String username;
    /**
     * Province and regency lists that back the two spinners, passed on unchanged to the edit
     * listener.
     */
    public final ArrayList provinces;
    public final ArrayList regencies;

    public AddressDialogShowListener(AlertDialog dialog, SharedPreferences prefs, EditText location, Spinner province, Spinner regency, MainActivity activity, String token, String username, ArrayList provinces, ArrayList regencies) {
        this.dialog = dialog;
        this.prefs = prefs;
        this.location = location;
        this.province = province;
        this.regency = regency;
        this.activity = activity;
        this.token = token;
        this.username = username;
        this.provinces = provinces;
        this.regencies = regencies;
    }

    /**
     * onShow runs after the dialog is shown, when getButton returns the real positive button.
     * Setting its listener replaces the dialog's default handling, which would dismiss the dialog
     * on any press.
     */
    @Override
    public void onShow(DialogInterface d) {
        SibarugaUtils.styleDialog(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new AddressEditListener(dialog, prefs, location, province, regency, activity, token, username, provinces, regencies));
    }
}
