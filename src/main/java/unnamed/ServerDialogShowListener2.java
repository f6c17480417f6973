/*
 * Runs when the server form dialog appears. It sizes the dialog through the list activity and
 * replaces the positive button's click handler with a ServerFormClickListener. That listener is
 * built from the same form inputs, spinners, province and city lists, token, username and
 * address-lock flag. Every captured field is passed on unchanged.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import dk.galbemex.gui.SibarugaServerListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Finishes the profile form once the dialog is showing.
 */
public final class ServerDialogShowListener2 implements DialogInterface.OnShowListener {
    public final SibarugaServerListActivity listActivity;
    public final AlertDialog dialog;
    public final EditText nameInput;
    public final EditText statusInput;
    public final boolean addressLocked;
    public final EditText locationInput;
    public final Spinner provinceSpinner;
    public final Spinner citySpinner;
    public final List provinces;
    public final ArrayList cities;
    public final String token;
    public final String username;

    /**
     * Parameter order differs from field order; onShow passes the values on in this parameter
     * order.
     */
    public ServerDialogShowListener2(AlertDialog dialog, EditText nameInput, EditText statusInput,
            EditText locationInput, Spinner provinceSpinner, Spinner citySpinner,
            SibarugaServerListActivity listActivity, String token, String username,
            ArrayList cities, List provinces, boolean addressLocked) {
        this.listActivity = listActivity;
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.statusInput = statusInput;
        this.addressLocked = addressLocked;
        this.locationInput = locationInput;
        this.provinceSpinner = provinceSpinner;
        this.citySpinner = citySpinner;
        this.provinces = provinces;
        this.cities = cities;
        this.token = token;
        this.username = username;
    }

    public final void onShow(DialogInterface dialogInterface) {
        SibarugaServerListActivity sibarugaServerListActivity = this.listActivity;
        // Sizing happens here because the dialog's window exists once it is showing.
        sibarugaServerListActivity.sizeDialog(this.dialog);
        // getButton returns the button only after the dialog has been created, so the handler is
        // attached here. Setting the button's own listener replaces the dialog's built-in handler,
        // so a click no longer closes the dialog by itself.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ServerFormClickListener(this.dialog,
                this.nameInput,
                this.statusInput,
                this.locationInput,
                this.provinceSpinner,
                this.citySpinner,
                sibarugaServerListActivity,
                this.token,
                this.username,
                this.cities,
                this.provinces,
                this.addressLocked));
    }
}
