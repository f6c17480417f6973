/*
 * Feeds the classic server list straight from activity.servers, read on every count and bind, so
 * the adapter keeps no copy of its own. Each bind resets the icon, writes the name and the
 * host:port summary, and attaches fresh tap and long-press handlers that capture that row's entry
 * and position.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.latimjong.tt5.R;

import dk.galbemex.gui.ServerListActivity;

/**
 * The classic server list: one row per entry of activity.servers. A tap connects to the server, a
 * long press opens its server_actions menu.
 */
public final class ServerListAdapter2 extends RecyclerView.Adapter<ServerViewHolder> {
    public final ServerListActivity activity;

    public ServerListAdapter2(ServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return activity.servers.size();
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServerViewHolder(this, LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_server, parent, false));
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        ServerEntry entry = activity.servers.get(position);
        // Sets the icon on every bind because holders are recycled, and a previous row's image
        // would otherwise stay.
        holder.serverIcon.setImageResource(R.drawable.teamtalk_green);
        holder.serverName.setText(entry.name);
        holder.serverSummary.setText(entry.host + ":" + entry.tcpPort);
        // Replaces the listeners on each bind, so a recycled row acts on its current entry and not
        // on the one it showed before.
        holder.itemView.setOnClickListener(new ClickActionHandler(holder, 5, entry));
        holder.itemView.setOnLongClickListener(new ServerActionMenuListener(holder, entry, position));
    }
}
