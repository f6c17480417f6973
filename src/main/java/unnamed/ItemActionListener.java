package unnamed;

/**
 * Receives taps and long taps on sheet items, with the controller involved.
 */
public interface ItemActionListener {
    void onItemClicked(SheetController controller);

    void onItemLongClicked(SheetController controller);
}
