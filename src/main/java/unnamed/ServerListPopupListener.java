/*
 * Handles the item picked from one row's popup. Only action_edit is consumed; any other item
 * returns false and is left to other handlers.
 */
package unnamed;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.latimjong.tt5.R;

import dk.galbemex.gui.ServerListActivity;

/**
 * The server_actions menu of one classic list row: edit opens the row's server in
 * ServerEntryActivity.
 */
public final class ServerListPopupListener implements PopupMenu.OnMenuItemClickListener {
    public final ServerListActivity activity;
    public final ServerEntry server;
    public final int position;

    public ServerListPopupListener(ServerListActivity activity, ServerEntry server, int position) {
        this.activity = activity;
        this.server = server;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != R.id.action_edit) return false;
        // Looks the holder up again by adapter position at click time. The call returns null when
        // no attached row sits at that position.
        ServerViewHolder holder = (ServerViewHolder) activity.serverList.findViewHolderForAdapterPosition(position);
        new RevokeOperatorTask(holder, server, position).launchServerEntry();
        return true;
    }
}
