/*
 * Saves an edited member address once a dialog button is tapped. The listener keeps the dialog's
 * spinners, the address field, the region lists and the ids it was built with. On click it
 * resolves the selected province and city and title-cases the typed address. It then checks the
 * input, disables the dialog's positive button and hands everything to a MemberAddressTask on a
 * new thread.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import dk.galbemex.gui.MainActivity;

import java.util.ArrayList;
import java.util.Locale;

public final class AddressEditListener implements View.OnClickListener {
    public final Spinner provinceSpinner;
    public final Spinner citySpinner;
    public final ArrayList provinces;
    public final ArrayList cities;
    public final EditText addressField;
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final String addressId;
    public final String userId;
    public final SharedPreferences preferences;
    
public AddressEditListener(AlertDialog dialog, SharedPreferences preferences, EditText addressField, Spinner provinceSpinner, Spinner citySpinner, MainActivity activity, String addressId, String memberId, ArrayList provinces, ArrayList cities) {
        this.provinceSpinner = provinceSpinner;
        this.citySpinner = citySpinner;
        this.provinces = provinces;
        this.cities = cities;
        this.addressField = addressField;
        this.activity = activity;
        this.dialog = dialog;
        this.addressId = addressId;
        this.userId = memberId;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(View view) {
        // Spinner position 0 counts as no choice, so list entries are read at position minus one,
        // and a position past the list's end also gives null.
        int provinceIdx = this.provinceSpinner.getSelectedItemPosition();
        int cityIdx = this.citySpinner.getSelectedItemPosition();
        RegionItem province = provinceIdx > 0 && provinceIdx - 1 < this.provinces.size() ? (RegionItem) this.provinces.get(provinceIdx - 1) : null;
        AddressItem city = cityIdx > 0 && cityIdx - 1 < this.cities.size() ? (AddressItem) this.cities.get(cityIdx - 1) : null;
        EditText addressView = this.addressField;
        String rawAddress = addressView.getText() == null ? "" : addressView.getText().toString();
        // The text is trimmed and lowercased before the loop rebuilds its capitals, so input keeps
        // none of its own casing.
        String addressText = AddressDialogs.trimOrEmpty(rawAddress).toLowerCase(Locale.ROOT);
        StringBuilder caseAdjusted = new StringBuilder(addressText.length());
        // A letter is capitalized at the start and after whitespace, '-' or '/'; any other
        // non-letter ends the boundary, so "jl. mawar-indah/5" becomes "Jl. Mawar-Indah/5" and
        // "a.b" becomes "A.b".
        boolean previousBoundary = true;
        for (int i = 0; i < addressText.length(); i++) {
            char current = addressText.charAt(i);
            if (Character.isLetter(current)) {
                if (previousBoundary) {
                    current = Character.toUpperCase(current);
                }
                caseAdjusted.append(current);
                previousBoundary = false;
            } else {
                caseAdjusted.append(current);
                previousBoundary = Character.isWhitespace(current) || current == '-' || current == '/';
            }
        }
        addressText = caseAdjusted.toString();
        MainActivity hostActivity = this.activity;
        // Checks run in order (province, city, address), and only the first failure is reported
        // before returning.
        if (province == null) {
            Toast.makeText(hostActivity, "Pilih Provinsi", Toast.LENGTH_SHORT).show();
            return;
        }
        if (city == null) {
            Toast.makeText(hostActivity, "Pilih Kabupaten/Kota", Toast.LENGTH_SHORT).show();
            return;
        }
        // The check is on the trimmed text, so blank input or a single character sets an error on
        // the field instead of saving.
        if (addressText.length() < 2) {
            addressView.setError("Lokasi wajib diisi");
            return;
        }
        AlertDialog currentDialog = this.dialog;
        // With the positive button disabled, it cannot start a second save while the thread runs.
        currentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        new Thread(new MemberAddressTask(this.addressId, this.userId, addressText, city, province, this.preferences, hostActivity, currentDialog), "sibaruga-address-edit").start();
    }

}
