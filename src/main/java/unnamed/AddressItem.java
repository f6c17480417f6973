package unnamed;

/**
 * A regency or city of a province (see RegionItem).
 */
public final class AddressItem {
    public final String id;
    public final String code;
    public final String label;

    public AddressItem(String id, String code, String label) {
        this.id = id;
        this.code = code;
        this.label = label;
    }
}
