/*
 * Refreshes an address preview label from two region spinners and a free-text host field. It maps
 * each spinner position to an item in its list, passes the text, sub-region and main region to
 * SibarugaServerListActivity.formatAddress, and writes the result as "ALAMAT: " plus the address.
 * An empty formatted address is shown as "ALAMAT: -". Both switch branches run the same steps, so
 * the mode value does not change the outcome.
 */
package unnamed;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import dk.galbemex.gui.SibarugaServerListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the widgets and item lists captured at construction; it reads the current spinner
 * selections only when run, so posting it after a selection change shows the new state.
 */
public final class AddressPreviewUpdater implements Runnable {
    public final int mode;
    public final Spinner firstSpinner;
    public final Spinner secondSpinner;
    public final List firstItems;
    public final ArrayList secondItems;
    public final EditText hostField;
    public final TextView addressView;

    public AddressPreviewUpdater(
            SibarugaServerListActivity activity,
            Spinner firstSpinner,
            Spinner secondSpinner,
            List firstItems,
            ArrayList secondItems,
            EditText hostField,
            TextView addressView,
            int mode) {
        this.mode = mode;
        this.firstSpinner = firstSpinner;
        this.secondSpinner = secondSpinner;
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.hostField = hostField;
        this.addressView = addressView;
    }

    @Override
    public final void run() {
        // Any mode, including 0, reaches an identical body, so callers may pass any value.
        switch (this.mode) {
            default: {
                AddressItem subRegion;
                RegionItem mainRegion;
                Spinner firstSpinner = this.firstSpinner;
                Spinner secondSpinner = this.secondSpinner;
                List mainRegions = this.firstItems;
                ArrayList subRegions = this.secondItems;
                EditText hostField = this.hostField;
                TextView addressView = this.addressView;
                // Spinner position 0 is read as "no selection", and each later position is one
                // past its list index.
                int selectedMain = firstSpinner.getSelectedItemPosition();
                int selectedSub = secondSpinner.getSelectedItemPosition();
                subRegion = null;
                // A main position of 3 becomes index 2; with a two-item list, index 2 is not below
                // the size, so mainRegion stays null instead of the cast throwing.
                mainRegion = selectedMain > 0
                        ? ((selectedMain -= 1) < mainRegions.size() ? (RegionItem)mainRegions.get(selectedMain) : null)
                        : null;
                // The sub-region follows the same offset-and-bounds rule, so position 0 or a
                // position past the list end leaves subRegion null.
                if (selectedSub > 0) {
                    int index = selectedSub - 1;
                    if (index < subRegions.size()) subRegion = (AddressItem)subRegions.get(index);
                }

                String text;
                // Either region may be null here, and the host text is passed as typed, without
                // trimming.
                String host = SibarugaServerListActivity.formatAddress(hostField.getText().toString(), subRegion, mainRegion);
                // The dash placeholder keeps the label prefix visible when there is nothing to
                // show.
                if (host.isEmpty()) {
                    text = "ALAMAT: -";
                    addressView.setText(text);
                    return;
                }
                text = "ALAMAT: ".concat(host);
                addressView.setText(text);
                return;
            }
            case 0: {
                AddressItem subRegion;
                RegionItem mainRegion;
                Spinner firstSpinner = this.firstSpinner;
                Spinner secondSpinner = this.secondSpinner;
                List mainRegions = this.firstItems;
                ArrayList subRegions = this.secondItems;
                EditText hostField = this.hostField;
                TextView addressView = this.addressView;
                int selectedMain = firstSpinner.getSelectedItemPosition();
                int selectedSub = secondSpinner.getSelectedItemPosition();
                subRegion = null;
                mainRegion = selectedMain > 0
                        ? ((selectedMain -= 1) < mainRegions.size() ? (RegionItem)mainRegions.get(selectedMain) : null)
                        : null;
                if (selectedSub > 0) {
                    int index = selectedSub - 1;
                    if (index < subRegions.size()) subRegion = (AddressItem)subRegions.get(index);
                }

                String text;
                String host = SibarugaServerListActivity.formatAddress(hostField.getText().toString(), subRegion, mainRegion);
                if (host.isEmpty()) {
                    text = "ALAMAT: -";
                    addressView.setText(text);
                    return;
                }
                text = "ALAMAT: ".concat(host);
                addressView.setText(text);
                return;
            }
        }
    }
}
