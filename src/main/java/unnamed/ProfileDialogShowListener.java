package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Wires the profile dialog's save handling once the dialog is shown.
 */
public final class ProfileDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final ArrayList channelList;
    public final String defaultName;
    public final Spinner audioSpinner;
    public final Spinner codecSpinner;
    public final Activity activity;
    public final SharedPreferences prefs;
    public final EditText hostField;
    public final Spinner protocolSpinner;
    public final DefaultRegistry settings;
    public final EditText userField;
    public final Spinner modeSpinner;
    public final ScrollView scrollView;
    public final ArrayList serverList;
    public final EditText portField;
    public final EditText nameField;
    public final EditText passwordField;

    public ProfileDialogShowListener(AlertDialog dialog, EditText nameField, EditText hostField, EditText portField, EditText userField, EditText passwordField, Spinner protocolSpinner, Spinner modeSpinner, ArrayList serverList, ArrayList channelList, DefaultRegistry settings, Activity activity, Spinner codecSpinner, Spinner audioSpinner, String defaultName, android.content.SharedPreferences prefs, ScrollView scrollView) {
        this.dialog = dialog;
        this.nameField = nameField;
        this.hostField = hostField;
        this.portField = portField;
        this.userField = userField;
        this.passwordField = passwordField;
        this.protocolSpinner = protocolSpinner;
        this.modeSpinner = modeSpinner;
        this.serverList = serverList;
        this.channelList = channelList;
        this.settings = settings;
        this.activity = activity;
        this.codecSpinner = codecSpinner;
        this.audioSpinner = audioSpinner;
        this.defaultName = defaultName;
        this.prefs = prefs;
        this.scrollView = scrollView;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        SibarugaUtils.styleDialog(dialog);
        // The button views exist only once the dialog is shown, which is why this is done in
        // onShow. Setting the button's own click listener
        // replaces the dialog's default handler, so a tap does not close the dialog automatically.
        // ProfileSaveClickListener receives the dialog and decides that itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ProfileSaveClickListener(this.nameField, this.hostField, this.portField, this.userField, this.passwordField, this.protocolSpinner, this.modeSpinner, this.serverList, this.channelList, this.settings, this.activity, this.codecSpinner, this.audioSpinner, dialog, this.defaultName, this.prefs));
        // Posted rather than run directly, so it executes on a later pass of the UI thread's
        // queue, after onShow returns.
        this.scrollView.post(new SwitchRunnable(13, this.scrollView));
    }
}
