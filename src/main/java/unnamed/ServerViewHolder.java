/*
 * Holds one server row's icon, name and summary views, looked up by id once when the holder is
 * created so binding does not search the row layout again, together with the adapter that created
 * it.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.latimjong.tt5.R;

public final class ServerViewHolder extends RecyclerView.ViewHolder {
    public final ServerListAdapter2 adapter;
    public final ImageView serverIcon;
    public final TextView serverName;
    public final TextView serverSummary;

    public ServerViewHolder(ServerListAdapter2 serverListAdapter2, View view) {
        super(view);
        this.adapter = serverListAdapter2;
        this.serverIcon = (ImageView) view.findViewById(R.id.servericon);
        this.serverName = (TextView) view.findViewById(R.id.server_name);
        this.serverSummary = (TextView) view.findViewById(R.id.server_summary);
    }
}
