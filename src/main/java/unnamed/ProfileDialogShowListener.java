/*
 * Finishes setting up the profile editing dialog once it is shown: it styles the dialog, attaches
 * the save handler to its positive button and schedules follow-up work on the scroll view. It
 * keeps every input field, spinner, list, the profile, token and preferences only so it can pass
 * them, together with the dialog, to ProfileSaveClickListener.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.ArrayList;

public final class ProfileDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final ArrayList regencies;
    public final String token;
    public final Spinner accountStatusSpinner;
    public final Spinner roleSpinner;
    public final Activity activity;
    public final SharedPreferences prefs;
    public final EditText emailInput;
    public final Spinner provinceSpinner;
    /**
     * Profile data handed to the save handler along with the edited fields.
     */
    public final DefaultRegistry profile;
    public final EditText statusInput;
    public final Spinner regencySpinner;
    public final ScrollView scrollView;
    public final ArrayList provinces;
    public final EditText nicknameInput;
    public final EditText nameInput;
    public final EditText locationInput;

    /**
     * Stores references only; nothing is read until onShow runs.
     */
    public ProfileDialogShowListener(AlertDialog dialog, EditText nameInput, EditText emailInput, EditText nicknameInput, EditText statusInput, EditText locationInput, Spinner provinceSpinner, Spinner regencySpinner, ArrayList provinces, ArrayList regencies, DefaultRegistry profile, Activity activity, Spinner roleSpinner, Spinner accountStatusSpinner, String token, android.content.SharedPreferences prefs, ScrollView scrollView) {
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.emailInput = emailInput;
        this.nicknameInput = nicknameInput;
        this.statusInput = statusInput;
        this.locationInput = locationInput;
        this.provinceSpinner = provinceSpinner;
        this.regencySpinner = regencySpinner;
        this.provinces = provinces;
        this.regencies = regencies;
        this.profile = profile;
        this.activity = activity;
        this.roleSpinner = roleSpinner;
        this.accountStatusSpinner = accountStatusSpinner;
        this.token = token;
        this.prefs = prefs;
        this.scrollView = scrollView;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        // The stored dialog is used instead of the dialogInterface argument, so this listener has
        // to be registered on that same dialog.
        AlertDialog dialog = this.dialog;
        SibarugaUtils.styleDialog(dialog);
        // The button views exist only once the dialog is shown, which is why this is done in
        // onShow. Setting the button's own click listener replaces the dialog's default handler,
        // so a tap does not close the dialog automatically.
        // ProfileSaveClickListener receives the dialog and decides that itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ProfileSaveClickListener(this.nameInput, this.emailInput, this.nicknameInput, this.statusInput, this.locationInput, this.provinceSpinner, this.regencySpinner, this.provinces, this.regencies, this.profile, this.activity, this.roleSpinner, this.accountStatusSpinner, dialog, this.token, this.prefs));
        // Posting defers the SwitchRunnable until the UI thread reaches it in its queue, after
        // this show callback returns.
        this.scrollView.post(new SwitchRunnable(13, this.scrollView));
    }
}
