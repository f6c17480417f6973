/*
 * Shows the activity's visible server list in a RecyclerView. The list is read live on each count
 * and bind, so the activity must notify the adapter after changing it. Each row gets the same
 * icon, the server name, a subtitle made of the address and the access role, and a click handler
 * that carries the entry.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.latimjong.tt5.R;

import dk.galbemex.gui.SibarugaServerListActivity;

public final class ServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final SibarugaServerListActivity activity;

    public ServerListAdapter(SibarugaServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return activity.visibleServers.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServerEntryHolder(this, LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_serverentry, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServerEntryHolder serverHolder = (ServerEntryHolder) holder;
        ServerEntry entry = activity.visibleServers.get(position);
        View item = serverHolder.itemView;
        ImageView icon = serverHolder.icon;
        icon.setImageResource(R.drawable.teamtalk_green);
        // The icon is the same for every row, so accessibility services skip it.
        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        TextView title = serverHolder.title;
        TextView detail = serverHolder.subtitle;
        title.setText(entry.name);
        String address = entry.address;
        // The role text comes from the account type at bind time, so rows bound earlier keep the
        // old role until they are bound again.
        String role = serverHolder.adapter.activity.isMemberAccount() ? "Akses anggota" : "Akses tamu";
        // A null or blank address falls back to a generic label; otherwise StringUtils.concat
        // joins the address, a bullet and the role.
        String subtitle = address == null || address.trim().isEmpty()
                ? "Server Sibaruga \u2022 " + role
                : StringUtils.concat(address, " \u2022 ", role);
        detail.setText(subtitle);
        item.setOnClickListener(new ClickActionHandler(serverHolder, 11, entry));
        // The long-click listener is cleared on every bind, so no row responds to long presses.
        item.setOnLongClickListener(null);
    }
}
