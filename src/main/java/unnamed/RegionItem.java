package unnamed;

import java.util.ArrayList;

/**
 * A province of R.raw.sibaruga_indonesia_regions with its regencies; the address pickers list them.
 */
public final class RegionItem {
    public final String id;
    public final String code;
    public final String label;
    public final ArrayList<AddressItem> regencies;

    public RegionItem(String id, String code, String label, ArrayList<AddressItem> regencies) {
        this.id = id;
        this.code = code;
        this.label = label;
        this.regencies = regencies;
    }
}
