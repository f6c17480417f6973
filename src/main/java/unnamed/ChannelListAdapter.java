/*
 * Backs the room list with the users and direct sub-channels of one channel:
 * MainActivity.currentChannel, or the client's own channel when that is null. Each
 * notifyDataSetChanged rebuilds the item list from the service's user and channel maps before
 * telling the view. getView then binds user rows and channel rows with their click handlers.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the channel the room shows: its users (view type 2), then its sub-channels (type 3).
 */
public final class ChannelListAdapter extends BaseAdapter {
    public final MainActivity mainActivity;
    /**
     * Holds only User and Channel objects; the casts in getItemId and getView rely on this.
     */
    public final ArrayList<Object> items = new ArrayList<>();

    public ChannelListAdapter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void notifyDataSetChanged() {
        // Cleared first, so with no service, no client or no channel to show, the list becomes
        // empty.
        items.clear();
        ChatHost service = mainActivity.getService();
        Channel shown = mainActivity.currentChannel;
        if (service != null && mainActivity.getClient() != null) {
            if (shown == null) shown = service.channelsById.get(mainActivity.getClient().getMyChannelID());
            if (shown != null) {
                for (User user : service.usersById.values()) {
                    // Users come before sub-channels because all users are added first; within
                    // each group the order is the maps' iteration order.
                    if (user.nChannelID == shown.nChannelID) items.add(user);
                }
                for (Channel channel : service.channelsById.values()) {
                    // Skips a channel that is its own parent, so the shown channel never lists
                    // itself.
                    if (channel.nParentID == shown.nChannelID && channel.nChannelID != shown.nChannelID) items.add(channel);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        Object item = items.get(position);
        // Users keep their positive id and channels take the negated id, for example channel 5
        // gives -5, so a user and a channel with the same number get different ids.
        return item instanceof User ? ((User) item).nUserID : -((Channel) item).nChannelID;
    }

    @Override
    public int getViewTypeCount() {
        // Four types are declared though only 2 and 3 are returned; every returned type must stay
        // below this count.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof User ? 2 : 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(mainActivity);
        if (item instanceof User) {
            User user = (User) item;
            View row = convertView != null ? convertView : inflater.inflate(R.layout.item_user, parent, false);
            // The row finds its user again by this text.
            ((TextView) row.findViewById(R.id.nickname)).setText(MicGainConverter.getDisplayName(mainActivity, user));
            row.findViewById(R.id.msg_btn).setOnClickListener(new ClickActionHandler(this, 3, user));
            return row;
        }
        Channel channel = (Channel) item;
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_channel, parent, false);
        ((TextView) row.findViewById(R.id.channelname)).setText(channel.szName);
        ((TextView) row.findViewById(R.id.chantopic)).setText(channel.szTopic);
        ((TextView) row.findViewById(R.id.channelcode)).setText(ChannelImageCache.getChannelCode(channel.nChannelID));
        int count = 0;
        // Counts the channel's users from the service on every bind; for example three users give
        // "(3)", and none gives an empty text.
        for (User user : mainActivity.getService().usersById.values()) {
            if (user.nChannelID == channel.nChannelID) count++;
        }
        ((TextView) row.findViewById(R.id.population)).setText(count > 0 ? String.format(Locale.ROOT, "(%d)", count) : "");
        row.setOnClickListener(new ClickActionHandler(this, 4, channel));
        row.setOnLongClickListener(new MenuLongClickListener(this, 0, channel));
        row.findViewById(R.id.join_btn).setOnClickListener(new ClickActionHandler(this, 2, channel));
        return row;
    }
}
