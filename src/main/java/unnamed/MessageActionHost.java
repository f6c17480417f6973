/*
 * Adapts a private chat's messages to list rows. setMessages snapshots the history into the
 * adapter's own list. getView fills a recycled or newly inflated row with the sender, the time and
 * the text, and attaches a long-press listener (mode 2) that opens that message's actions.
 */
package unnamed;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.gui.TextMessageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of a private chat. A long press on a message opens its actions (its links, copy).
 */
public final class MessageActionHost extends BaseAdapter implements TextCopier {
    public final TextMessageActivity activity;
    public final ArrayList<ClientEvent> messages = new ArrayList<>();

    public MessageActionHost(TextMessageActivity activity) {
        this.activity = activity;
    }

    /** Shows a copy of the history. */
    public void setMessages(List<ClientEvent> history) {
        // The list is copied rather than referenced, so later changes to history show only after
        // another call. Holding the history's lock keeps writers that synchronize on the same list
        // from changing it mid-copy.
        messages.clear();
        synchronized (history) {
            messages.addAll(history);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different message after setMessages reorders
        // or trims the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(activity).inflate(R.layout.item_text_message, parent, false);
        ClientEvent message = messages.get(position);
        ((TextView) view.findViewById(R.id.message_sender)).setText(message.senderName + "  " + DateFormat.format("HH:mm", message.time));
        ((TextView) view.findViewById(R.id.message_text)).setText(message.szMessage);
        // A new listener is set on every bind, so a recycled row acts on the message it now shows
        // and not on the one it showed before.
        view.setOnLongClickListener(new MenuLongClickListener(this, 2, message));
        return view;
    }
}
