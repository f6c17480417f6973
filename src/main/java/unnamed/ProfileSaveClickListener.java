/*
 * Collects the admin editor's fields into one JSON body on the main thread. It then sends that
 * body with PUT to /admin/profiles/<username> on a worker thread and reports back through
 * runOnUiThread. The button stays disabled while the request runs. Success dismisses the dialog.
 * Failure re-enables the button so the admin can retry.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * SIMPAN of the admin's meta editor: saves the member's profile fields, role, account status and
 * address on the backend and closes the editor when that went through.
 */
public final class ProfileSaveClickListener implements View.OnClickListener {
    public final EditText nameInput;
    public final EditText emailInput;
    public final EditText nicknameInput;
    public final EditText statusInput;
    public final EditText locationInput;
    public final Spinner provinceSpinner;
    public final Spinner regencySpinner;
    /**
     * Holds the provinces in spinner order without the placeholder, so spinner position p maps to
     * index p - 1.
     */
    public final ArrayList provinces;
    public final ArrayList regencies;
    /**
     * Supplies the username for the request path and the province and regency ids kept when a
     * spinner is left on its placeholder.
     */
    public final DefaultRegistry profile;
    public final Activity activity;
    public final Spinner roleSpinner;
    public final Spinner accountStatusSpinner;
    public final AlertDialog dialog;
    public final String token;

    public ProfileSaveClickListener(EditText nameInput, EditText emailInput, EditText nicknameInput, EditText statusInput, EditText locationInput, Spinner provinceSpinner, Spinner regencySpinner, ArrayList provinces, ArrayList regencies, DefaultRegistry profile, Activity activity, Spinner roleSpinner, Spinner accountStatusSpinner, AlertDialog dialog, String token, SharedPreferences prefs) {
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
        this.dialog = dialog;
        this.token = token;
    }

    @Override
    public void onClick(View view) {
        try {
            // Position 0 of both region spinners is the "Pilih ..." placeholder: the saved ids stay.
            int province = provinceSpinner.getSelectedItemPosition(), regency = regencySpinner.getSelectedItemPosition();
            // Spinner positions are shifted by one past the placeholder: province position 3 reads
            // provinces.get(2). Role and account status are sent as the selected spinner items
            // themselves.
            JSONObject body = new JSONObject().put("full_name", EditTextUtils.textOf(nameInput))
                    .put("email", EditTextUtils.textOf(emailInput)).put("nickname", EditTextUtils.textOf(nicknameInput))
                    .put("status_message", EditTextUtils.textOf(statusInput)).put("role", roleSpinner.getSelectedItem())
                    .put("account_status", accountStatusSpinner.getSelectedItem()).put("location", EditTextUtils.textOf(locationInput))
                    .put("province_id", province > 0 ? ((RegionItem) provinces.get(province - 1)).id : profile.provinceId)
                    .put("regency_id", regency > 0 ? ((AddressItem) regencies.get(regency - 1)).id : profile.regencyId);
            // URLEncoder form-encodes the username so it stays one path segment; "a b" becomes
            // "a+b" and "/" becomes "%2F".
            String path = "/admin/profiles/" + URLEncoder.encode(profile.username, "UTF-8");
            // Disabled only after the body and path are built. An exception up to here reaches the
            // outer catch with the button still enabled and nothing sent.
            view.setEnabled(false);
            new Thread(() -> {
                try {
                    SibarugaApi.requestJson("PUT", path, token, body);
                    activity.runOnUiThread(() -> {
                        dialog.dismiss();
                        Toast.makeText(activity, "Metadata user tersimpan", Toast.LENGTH_SHORT).show();
                    });
                } catch (Exception e) {
                    activity.runOnUiThread(() -> {
                        // Only the failure path re-enables the button. On success the dialog is
                        // dismissed instead.
                        view.setEnabled(true);
                        Toast.makeText(activity, "Gagal menyimpan metadata: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    });
                }
            }, "sibaruga-admin-profile-save").start();
        } catch (Exception e) {
            // Catches failures while reading fields or encoding, such as a JSONException from put,
            // before any request is made.
            Toast.makeText(activity, "Gagal menyimpan metadata: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
