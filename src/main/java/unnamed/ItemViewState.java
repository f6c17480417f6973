/*
 * Mutable record pairing a RecyclerView view holder with four int edge coordinates.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewState {
    public RecyclerView.ViewHolder item;
    public int left;
    public int top;
    public int right;
    public int bottom;
}
