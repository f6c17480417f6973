package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.latimjong.tt5.R;

import dk.galbemex.gui.SibarugaServerListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the regency spinner with the regencies of the chosen province (position 0 is the
 * placeholder of both spinners), then runs the address preview.
 */
public final class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
    public final Context context;
    public final ArrayList regencies;
    public final List provinces;
    public final Spinner regencySpinner;
    public final Runnable preview;
    /** The admin meta editor shows "label  •  code", as it does for the provinces. */
    public final boolean withCode;
    public int shownPosition = -1;

    /** The account screen's pickers (registration and profile). */
    public ProvinceSelectedListener(SibarugaServerListActivity activity, ArrayList regencies, ArrayList<RegionItem> provinces, Spinner regencySpinner, AddressPreviewUpdater preview, int mode) {
        this(regencies, provinces, regencySpinner, activity, preview, false);
    }

    /** The admin meta editor's pickers. */
    public ProvinceSelectedListener(ArrayList regencies, ArrayList<RegionItem> provinces, Spinner regencySpinner, Context context, Runnable preview) {
        this(regencies, provinces, regencySpinner, context, preview, true);
    }

    /** The room's address dialog (AddressDialogs), which has no preview. */
    public ProvinceSelectedListener(ArrayList regencies, ArrayList<RegionItem> provinces, Spinner regencySpinner, Context context) {
        this(regencies, provinces, regencySpinner, context, () -> { }, false);
    }

    private ProvinceSelectedListener(ArrayList regencies, List provinces, Spinner regencySpinner, Context context, Runnable preview, boolean withCode) {
        this.context = context;
        this.regencies = regencies;
        this.provinces = provinces;
        this.regencySpinner = regencySpinner;
        this.preview = preview;
        this.withCode = withCode;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A repeated selection of the same province keeps the chosen regency.
        if (position != shownPosition) {
            shownPosition = position;
            regencies.clear();
            ArrayList<String> labels = new ArrayList<>();
            labels.add("Pilih Kabupaten / Kota");
            if (position > 0 && position - 1 < provinces.size()) {
                for (AddressItem regency : ((RegionItem) provinces.get(position - 1)).regencies) {
                    regencies.add(regency);
                    labels.add(withCode ? regency.label + "  •  " + regency.code : regency.label);
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.sibaruga_spinner_item, android.R.id.text1, labels);
            adapter.setDropDownViewResource(R.layout.sibaruga_dialog_list_item);
            regencySpinner.setAdapter(adapter);
        }
        preview.run();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        preview.run();
    }
}
