/*
 * Holds one row of the server list. The constructor looks up the icon, name and summary views
 * once, so each bind fills them without searching the row again. It also keeps the adapter that
 * the row belongs to.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.latimjong.tt5.R;

/**
 * Row holder of the Sibaruga server list (item_serverentry): icon, server name and summary.
 */
public final class ServerEntryHolder extends RecyclerView.ViewHolder {
    public final ServerListAdapter adapter;
    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;

    /**
     * The view must come from a layout that has servericon, server_name and server_summary;
     * otherwise the matching fields are null.
     */
    public ServerEntryHolder(ServerListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.icon = view.findViewById(R.id.servericon);
        this.title = view.findViewById(R.id.server_name);
        this.subtitle = view.findViewById(R.id.server_summary);
    }
}
