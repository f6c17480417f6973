/*
 * Handles a tap in a message's popup menu. The copy item is delegated to IndexedClickListener with
 * the adapter and the message. Any other item is treated as a link whose text is the item's title,
 * and is opened with an ACTION_VIEW intent.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.latimjong.tt5.R;

/**
 * The actions of a long-pressed message: a link item (id 0) opens the link, "SALIN" copies the
 * text.
 */
public final class MessageActionClickListener implements PopupMenu.OnMenuItemClickListener {
    public final MessageActionHost host;
    public final View view;
    public final ClientEvent message;

    public MessageActionClickListener(MessageActionHost host, View view, ClientEvent message) {
        this.host = host;
        this.view = view;
        this.message = message;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_copy) {
            new IndexedClickListener(host, message).onClick(view);
            return true;
        }
        String link = item.getTitle().toString();
        if (!link.contains("://")) link = "http://" + link;
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(view.getContext(), "Tidak ada aplikasi untuk membuka tautan", Toast.LENGTH_SHORT).show();
        }
        // Returns true for every item, marking the click as consumed.
        return true;
    }
}
