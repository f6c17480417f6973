/*
 * Long-press handler on a server list row that opens a popup of server actions, whose choices go
 * to ServerListPopupListener with the row's server and position.
 */
package unnamed;

import android.view.View;
import android.widget.PopupMenu;

import com.latimjong.tt5.R;

import dk.galbemex.gui.ServerListActivity;

public final class ServerActionMenuListener implements View.OnLongClickListener {
    public final ServerViewHolder holder;
    public final ServerEntry server;
    public final int position;

    public ServerActionMenuListener(ServerViewHolder holder, ServerEntry server, int position) {
        this.holder = holder;
        this.server = server;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        ServerListActivity activity = this.holder.adapter.activity;
        // The popup is anchored at the pressed view.
        PopupMenu popup = new PopupMenu(activity, view);
        popup.inflate(R.menu.server_actions);
        popup.setOnMenuItemClickListener(
                new ServerListPopupListener(activity, this.server, this.position));
        popup.show();
        // Returning true consumes the long press, so no normal click follows.
        return true;
    }
}
