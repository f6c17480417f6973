package unnamed;

import android.widget.TextView;

/**
 * The text views of one row of the online users list.
 */
public final class OnlineUserViewHolder {
    public TextView nickname;
    public TextView status;
    public TextView channel;
    public TextView technical;
}
