/*
 * Builds a flat, indented list of the server's channel tree for a navigation drawer, and binds
 * each row's name, code, icon, user count and click handlers. rebuildChannels reads the root
 * channel, the channel map and the users from MainActivity's service. It then hands off to
 * addChildChannels, which walks the tree depth-first so that each channel is followed directly by
 * its sub-channels. The walk fills channelDepths, which getView reads for indentation, and
 * channelPaths, which getChannelPath exposes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaChannelDrawerRowLayout;
import dk.galbemex.gui.SibarugaDrawerChannelListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public final class ChannelDrawerAdapter extends BaseAdapter {

    public static final int ROOT_LEVEL = 0;
    public final LayoutInflater inflater;

    public final ListAdapter wrappedAdapter;
    public final SibarugaDrawerChannelListView channelListView;
    /**
     * Positions in this list are the adapter positions; rebuildChannels swaps in a fresh Vector
     * rather than clearing this one.
     */
    public Vector<Channel> channels = new Vector<>();
    /**
     * Keyed by channel ID; the root and its direct children both have depth 0, grandchildren have
     * depth 1, and so on.
     */
    public final HashMap<Integer, Integer> channelDepths = new HashMap<>();
    /**
     * Holds slash-joined channel names from the root's children downward, such as "Music/Rock";
     * the root itself is stored as "__ROOT__".
     */
    public final HashMap<Integer, String> channelPaths = new HashMap<>();
    /**
     * Counts users per channel ID, filled in rebuildChannels; a channel with nobody in it has no
     * entry.
     */
    public final HashMap<Integer, Integer> userCounts = new HashMap<>();
    /**
     * Registered on wrappedAdapter in the constructor, only after rebuildChannels has filled the
     * lists once.
     */
    public final ObserverAdapter dataObserver = new ObserverAdapter(2, this);

    public ChannelDrawerAdapter(SibarugaDrawerChannelListView channelListView, ListAdapter wrappedAdapter){
        this.channelListView = channelListView;
        this.wrappedAdapter = wrappedAdapter;
        this.inflater = LayoutInflater.from(channelListView.getContext());
        rebuildChannels();
        wrappedAdapter.registerDataSetObserver(dataObserver);
    }

    /**
     * Any position outside 0..size-1 yields null, and getItem, getItemId and getView each handle
     * that null.
     */
    public Channel getChannelAt(int position) {
        return position >= 0 && position < channels.size() ? channels.get(position) : null;
    }

    /**
     * Appends, in sorted order, every channel whose nParentID equals vaParentID, and follows each
     * with its own sub-tree through a recursive call one level deeper. ylLevel is the depth
     * recorded for these children, and basePath is the parent's path.
     */
    public void addChildChannels(final int vaParentID, Map<Integer, Channel> channelMap, int ylLevel, String basePath) {
        List<Channel> vaChannelList = new ArrayList<>();

        for (Channel channel : channelMap.values()) {
            if(channel == null) continue;
            // Skips a channel listed as its own parent, which would otherwise be added as its own
            // child and recurse without end.
            if(channel.nChannelID == vaParentID) continue;

            if(channel.nParentID == vaParentID){
                String name = channel.szName == null ? "" : channel.szName.trim();
                // Joins names with "/": base "" and name "Music" give "Music", base "Music" and
                // name "Rock" give "Music/Rock", and an empty or blank name keeps the parent's
                // path unchanged.
                String path = basePath.isEmpty() ? name : name.isEmpty() ? basePath : basePath + "/" + name;

                // Codes are resolved before sorting because the comparator orders by channel code
                ChannelImageCache.resolveChannelCode(channelListView.getContext(), channelListView.getActiveServerId(), channel.nChannelID, path);
                vaChannelList.add(channel);
            }
        }

        Collections.sort(vaChannelList, new ChannelNameComparator(1));

        for (Channel channel : vaChannelList) {
            String name = channel.szName == null ? "" : channel.szName.trim();
            // Recomputes the same path as in the first loop, because that loop kept only the
            // channels and not their paths.
            String path = basePath.isEmpty() ? name : name.isEmpty() ? basePath : basePath + "/" + name;

            channels.add(channel);
            channelDepths.put(channel.nChannelID, ylLevel);
            channelPaths.put(channel.nChannelID, path);

            // Recursing here, before moving to the next sibling, is what keeps each sub-tree
            // contiguous in channels.
            addChildChannels(channel.nChannelID, channelMap, ylLevel + 1, path);
        }
    }

    public String getChannelPath(Channel channel){
        // Returns "" for any channel not added by the last rebuild.
        return channelPaths.getOrDefault(channel.nChannelID,"");
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannelAt(position);
    }

    @Override
    public long getItemId(int position) {
        Channel channel = getChannelAt(position);
        // Returns -1 to mark a position that has no channel.
        return channel == null ? -1L : channel.nChannelID;
    }

    /**
     * Repopulates all four collections from the client's current state. The clears happen before
     * the null checks, so a missing activity, service or client leaves the drawer empty rather
     * than stale.
     */
    public void rebuildChannels() {
        MainActivity main = channelListView.getMainActivity();
        channels = new Vector<>();
        channelDepths.clear();
        channelPaths.clear();
        userCounts.clear();

        if (main == null || main.getService() == null || main.getClient() == null) return;

        // With a root ID of 0 or less, no channels are listed and no users are counted.
        int oid = main.getClient().getRootChannelID();

        if(oid > 0){
            Channel root = (Channel) main.getService().channelsById.get(oid);
            // A missing root channel object drops only the root row; its children are still walked
            // below.
            if(root != null){
                channels.add(root);

                channelDepths.put(oid, ROOT_LEVEL);
                channelPaths.put(oid, "__ROOT__");
            }

            // Starts the children at level 0, the same depth as the root, so top-level channels
            // are not indented relative to it.
            addChildChannels(oid, main.getService().channelsById, 0,"");

            Map<Integer, User> users = main.getService().usersById;

            if (users != null) {
                for (User user : users.values()) {
                    if(user == null) continue;
                    // Users with a channel ID of 0 or less are not counted anywhere.
                    if(user.nChannelID <= 0) continue;
                    userCounts.put(user.nChannelID, userCounts.getOrDefault(user.nChannelID,0) + 1);
                }
            }
        }
    }

    /**
     * Reuses a recycled view only if it has the channel name field; any other view is replaced by
     * a freshly inflated item_channel row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        Channel channel = getChannelAt(position);

        if(view == null || view.findViewById(R.id.channelname) == null){
            view = inflater.inflate(R.layout.item_channel, parent, false);
        }

        if(channel == null){
            // An out-of-range position gets an inflated but unbound row.
            return view;
        }

        MainActivity main = channelListView.getMainActivity();

        ImageView channelIcon = view.findViewById(R.id.channelicon);
        View channelActionArea = view.findViewById(R.id.channel_action_area);
        TextView channelCode = view.findViewById(R.id.channelcode);
        TextView name = view.findViewById(R.id.channelname);
        TextView topic = view.findViewById(R.id.chantopic);
        TextView population = view.findViewById(R.id.population);
        Button joinButton = view.findViewById(R.id.join_btn);

        boolean root = channelListView.isRootChannel(channel);

        // Password-protected channels use the pink placeholder; all others use the orange one.
        final int defaultIcon = channel.bPassword ? R.drawable.channel_pink : R.drawable.channel_orange;

        name.setText(SibarugaDrawerChannelListView.channelName(channel));
        topic.setText(SibarugaDrawerChannelListView.channelTopic(channel));

        // Custom row layouts are told which channel they show and have their highlight reset,
        // since a recycled row may still carry the previous channel's state.
        if (view instanceof SibarugaChannelDrawerRowLayout) {
            SibarugaChannelDrawerRowLayout rowLayout = (SibarugaChannelDrawerRowLayout) view;
            rowLayout.channelId = channel.nChannelID;
            rowLayout.highlighted = false;
            rowLayout.updateState();
        }

        int depth = root ? 0 : channelDepths.getOrDefault(channel.nChannelID,0);

        // Indents 24 dp per level, so a channel at depth 2 starts 48 dp from the left; only the
        // left padding changes.
        view.setPadding(channelListView.dp(depth * 24), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

        channelIcon.setClipToOutline(true);
        channelIcon.setOutlineProvider(new RoundedOutlineProvider(channelListView, 5));

        final int activeServerId = channelListView.getActiveServerId();
        final String channelPath = channelListView.channelPath(channel);

        // The root row shows no code, uses the launcher icon as its placeholder, and is the only
        // row in this adapter that calls loadChannelImage.
        if (root) {
            channelCode.setText("");
            channelCode.setVisibility(View.GONE);

            channelIcon.setImageResource(R.mipmap.ic_launcher_sibaruga);

            ChannelImageCache.loadChannelImage(channelListView.getContext(), channelIcon,
                    activeServerId,
                    channel.nChannelID,
                    channelPath,
                    SibarugaDrawerChannelListView.channelName(channel),
                    SibarugaDrawerChannelListView.channelTopic(channel),
                    R.mipmap.ic_launcher_sibaruga, null);

            ImageView homeBadge = view.findViewById(R.id.sibaruga_channel_home_badge);
            if (homeBadge != null) homeBadge.setVisibility(View.GONE);
        } else {
            channelCode.setVisibility(View.VISIBLE);
            channelCode.setText(ChannelImageCache.resolveChannelCode(channelListView.getContext(), activeServerId, channel.nChannelID, channelPath));
            // Without an active server or a non-empty channel path there is no cache key to look
            // up, so the colour placeholder is set directly.
            if (activeServerId > 0 && !channelPath.isEmpty()) {
                // Only show an already cached image here; no download is started for sub-channels
                if (channelListView.getContext() != null && activeServerId > 0 && !channelPath.trim().isEmpty()) {
                    // The tag uses the same key format that loadChannelImage compares against when
                    // it decides whether a view is already bound to this channel.
                    String key = ChannelImageCache.channelKey(activeServerId, channelPath);
                    channelIcon.setTag(key);
                    Bitmap cached = ChannelImageCache.bitmapCache.get(key);
                    if (cached != null && !cached.isRecycled()) {
                        channelIcon.setImageBitmap(cached);
                        if (channelIcon.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
                            channelIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    } else {
                        ChannelImageCache.setPlaceholder(channelIcon, defaultIcon);
                    }
                } else {
                    ChannelImageCache.setPlaceholder(channelIcon, defaultIcon);
                }
            } else {
                channelIcon.setImageResource(defaultIcon);
            }
            channelListView.updateHomeBadge(view, channel);
        }

        int userCount = userCounts.getOrDefault(channel.nChannelID, 0);

        // A count such as 3 appears as "(3)" only on the root or on channels with a positive user
        // limit; an empty channel shows nothing.
        if (root || channel.nMaxUsers > 0) {

            String crowd =
                    userCount > 0
                            ? String.format(Locale.ROOT, "(%d)", userCount)
                            : "";

            population.setText(crowd);

        } else {

            population.setText("");
        }

        if (channelActionArea != null) {
            // Root and ordinary channels get different click listeners, and the long-click
            // listener is given 0 for the root and 1 otherwise.
            if (root) {
                channelActionArea.setOnClickListener(new RootChannelClickListener(0));
                channelActionArea.setOnLongClickListener(new ChannelLongClickListener2(this, channel, 0));
                channelActionArea.setLongClickable(true);
            } else {
                channelActionArea.setOnClickListener(new ChannelClickListener(this, channel, 0));
                channelActionArea.setOnLongClickListener(new ChannelLongClickListener2(this, channel, 1));
                channelActionArea.setLongClickable(true);
            }
        }


        // Makes the row itself inert, so taps reach only the action area and the join button.
        view.setClickable(false);
        view.setLongClickable(false);
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);

        // Disables Join for the channel the client is already in, and leaves it enabled when no
        // activity is available.
        joinButton.setEnabled(
                main == null || main.getClient().getMyChannelID() != channel.nChannelID);
        joinButton.setOnClickListener(new ChannelClickListener(this, channel, 1));

        return view;
    }
}
