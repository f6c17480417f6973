package unnamed;

/**
 * One item with its four edge coordinates.
 */
public final class ItemViewState {
    public ItemHolder item;
    public int left;
    public int top;
    public int right;
    public int bottom;
}
