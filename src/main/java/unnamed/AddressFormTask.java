/*
 * Runnable that drives an address form in one of two modes, chosen by which constructor built it.
 * Mode 0 fills the form from a saved LoginResult: it sets the address text, selects the matching
 * province, then posts a separate task for the district spinner. Mode 1 reads the spinners and
 * text field and writes a one-line address preview into a TextView. Both modes treat spinner
 * position 0 as no selection, so list index i sits at position i + 1.
 */
package unnamed;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public final class AddressFormTask implements Runnable {
    public final int mode;
    public final EditText nameInput;
    /**
     * Holds the LoginResult in mode 0 and the preview TextView in mode 1; run casts it according
     * to mode.
     */
    public final Object source;
    public final ArrayList provinces;
    public final Spinner provinceSpinner;
    public final Spinner districtSpinner;
    public final ArrayList districts;

    public AddressFormTask(EditText nameInput, LoginResult source, ArrayList provinces, Spinner provinceSpinner, Spinner districtSpinner, ArrayList districts) {
        this.mode = 0;
        this.nameInput = nameInput;
        this.source = source;
        this.provinces = provinces;
        this.provinceSpinner = provinceSpinner;
        this.districtSpinner = districtSpinner;
        this.districts = districts;
    }

    public AddressFormTask(Spinner provinceSpinner, Spinner districtSpinner, ArrayList provinces, ArrayList districts, EditText nameInput, TextView source) {
        this.mode = 1;
        this.provinceSpinner = provinceSpinner;
        this.districtSpinner = districtSpinner;
        this.provinces = provinces;
        this.districts = districts;
        this.nameInput = nameInput;
        this.source = source;
    }

    @Override
    public final void run() {
        RegionItem province;
        AddressItem regency;
        switch (this.mode) {
            case 0:
                int index;
                LoginResult r = (LoginResult) this.source;
                this.nameInput.setText(r.address);
                String savedProvinceCode = r.provinceCode;
                int idx = 0;
                for (index = 0; index < this.provinces.size(); ++index) {
                    RegionItem p = (RegionItem) this.provinces.get(index);
                    if (!p.code.equals(savedProvinceCode)) continue;
                    // Spinner positions run one ahead of list indexes, so a province at list index
                    // 2 is selected as position 3. With no match idx stays 0 and nothing is
                    // selected.
                    idx = index + 1;
                    break;
                }
                if (idx > 0) {
                    this.provinceSpinner.setSelection(idx);
                    // The district step is posted on the district spinner with a 100 ms delay, so
                    // it runs after this province selection call has returned.
                    this.districtSpinner.postDelayed(new UiTaskRunnable(this.districts, r, this.districtSpinner, 4), 100L);
                    return;
                }
                return;
            case 1:
                TextView preview = (TextView) this.source;
                int provincePos = this.provinceSpinner.getSelectedItemPosition();
                int regencyPos = this.districtSpinner.getSelectedItemPosition();
                // Position 0, or a position past the end of the list, yields null; position 3 maps
                // to list index 2.
                province = provincePos > 0 && --provincePos < this.provinces.size() ? (RegionItem)this.provinces.get(provincePos) : null;
                regency = regencyPos > 0 && --regencyPos < this.districts.size() ? (AddressItem)this.districts.get(regencyPos) : null;
                String street = this.nameInput.getText() == null ? "" : EditTextUtils.textOf(this.nameInput).toUpperCase(Locale.ROOT);
                // The full preview needs a province, a district and a non-empty street; if any is
                // missing, the placeholder text is shown instead.
                String addressPreview = province != null && regency != null && !street.isEmpty() ? StringUtils.concatToBuilder("ALAMAT: ", street, ", ").append(regency.label).append(", ").append(province.label).toString() : "ALAMAT: -";
                preview.setText(addressPreview);
                return;
        }
    }
}
