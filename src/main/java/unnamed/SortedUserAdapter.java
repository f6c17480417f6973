/*
 * Wraps a ListAdapter and shows its rows in a different order through visibleIndices, which maps
 * each display position to a source position. rebuildOrder keeps type 2 rows holding a User and
 * type 3 rows, resolves each user's role, sorts the users with ChannelOrderComparator, seeds the
 * shared rankCache with sorted positions and appends the type 3 rows. Every other row is left out.
 * Every per-position call translates through toSourcePosition, and getView also hides the message
 * button and shows a badge on the row of the connected user.
 */
package unnamed;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.latimjong.tt5.R;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaChannelListView;
import dk.galbemex.gui.SibarugaRoleBadgeView;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps a list adapter and reorders its user rows; rows of view type 3 are
 * placed after the sorted users.
 */
public final class SortedUserAdapter extends BaseAdapter {

    public final ListAdapter wrappedAdapter;
    /**
     * Replaced wholesale on every rebuild and never changed in place; an empty list means no rows
     * are shown.
     */
    public List<Integer> visibleIndices = Collections.emptyList();
    public final SibarugaChannelListView listView;

    public static final int DEFAULT_TYPE = 0;
    /**
     * Returned by getRoleRank; MOD gets the lowest value and users with no role get the highest.
     */
    private static final int ROLE_MOD = 0;
    private static final int ROLE_PERM_OP = 1;
    private static final int ROLE_OP = 2;
    private static final int ROLE_NORMAL = 3;

    public SortedUserAdapter(ListAdapter wrapped, SibarugaChannelListView owner) {
        wrappedAdapter = wrapped;
        listView = owner;
        // The observer is registered before the first rebuild; the constructor then builds the
        // order immediately.
        wrappedAdapter.registerDataSetObserver(new AdapterDataObserver(this, listView));
        visibleIndices = rebuildOrder();
    }

    @Override
    public int getCount() {
        // Count is the mapped rows only, so rows of hidden view types never appear.
        return visibleIndices.size();
    }

    @Override
    public Object getItem(int position) {
        return wrappedAdapter.getItem(toSourcePosition(position));
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(toSourcePosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // Delegated unchanged so that convertView recycling follows the wrapped adapter's view
        // types.
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(toSourcePosition(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return wrappedAdapter.isEnabled(toSourcePosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return visibleIndices.size() == 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // The mapping is rebuilt before observers are told, so the list reads the new order.
        visibleIndices = rebuildOrder();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Emptying the mapping makes getCount 0 until the next rebuild.
        visibleIndices = Collections.emptyList();
        super.notifyDataSetInvalidated();
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        int source = toSourcePosition(position);
        android.view.View row = wrappedAdapter.getView(source, convertView, parent);

        Object item = wrappedAdapter.getItem(source);
        if (item instanceof User) {
            User user = (User) item;
            android.view.View voiceBtn = row.findViewById(R.id.msg_btn);
            android.widget.TextView selfBadge = (android.widget.TextView) row.findViewById(R.id.sibaruga_self_badge);
            MainActivity activity = listView.getMainActivity();
            // Without an activity or client this stays 0, and the > 0 test then marks no row as
            // self.
            int myUserId = 0;
            if (activity != null && activity.getClient() != null) {
                myUserId = activity.getClient().getMyUserID();
            }
            boolean selfUser = myUserId > 0 && user.nUserID == myUserId;
            if (voiceBtn != null) {
                voiceBtn.setVisibility(selfUser ? android.view.View.GONE : android.view.View.VISIBLE);
                voiceBtn.setEnabled(!selfUser);
            }
            if (selfBadge != null) {
                selfBadge.setVisibility(selfUser ? android.view.View.VISIBLE : android.view.View.GONE);
            }
        } else {
            // Rows without a User get a transparent background.
            row.setBackgroundColor(0x00000000);
        }

        return row;
    }

    public int toSourcePosition(int position) {
        List<Integer> indices = visibleIndices;
        // An out-of-range position maps to source row 0 instead of throwing; with 3 mapped rows,
        // position 5 returns 0.
        if (position >= 0 && position < indices.size()) {
            return indices.get(position);
        }
        return 0;
    }

    public void refreshOrder() {
        ArrayList<Integer> next = rebuildOrder();
        // Observers are only notified when the new order differs element by element, so an
        // unchanged order causes no redraw.
        if (!next.equals(visibleIndices)) {
            visibleIndices = next;
            super.notifyDataSetChanged();
        }
    }

    /**
     * Stores each visible user's current position in the shared rank cache.
     */
    public void cacheUserKeys() {
        long startedAt = System.currentTimeMillis();
        int position = 0;
        for (Integer sourceIndex : visibleIndices) {
            Object item = wrappedAdapter.getItem(sourceIndex.intValue());
            if (item instanceof User) {
                User user = (User) item;
                String key = getUserKey(user);
                // The key is written even if present, unlike rebuildOrder, and position advances
                // for each User row, so values match display order among users.
                if (!key.isEmpty()) {
                    SibarugaChannelListView.rankCache.put(key, new IntHolder(position));
                }
                position++;
            }
        }
    }

    public String getUserKey(User user) {
        if (user == null) {
            return "";
        }
        // A server key S, channel 12 and nickname alice give S|12|alice.
        return (listView.serverKey() + "|" + user.nChannelID + "|" + getDisplayName(user));
    }

    public String getDisplayName(User user) {
        if (user == null) {
            return "";
        }
        String nick = listView.getNickname(user);
        if (!nick.isEmpty()) {
            return nick;
        }
        // A user with an empty nickname and ID 7 is named UID:7.
        return ("UID:" + user.nUserID);
    }

    public ArrayList<Integer> rebuildOrder() {
        ArrayList<Integer> userIndexes = new ArrayList<Integer>();
        ArrayList<Integer> nonUserIndexes = new ArrayList<Integer>();
        // Rows of view type 2 holding a User are sorted; rows of type 3 are appended afterwards.
        for (int i = 0; i < wrappedAdapter.getCount(); i++) {
            int itemType = wrappedAdapter.getItemViewType(i);
            if (itemType == 2 && (wrappedAdapter.getItem(i) instanceof User)) {
                userIndexes.add(Integer.valueOf(i));
            } else if (itemType == 3) {
                nonUserIndexes.add(Integer.valueOf(i));
            }
        }

        ConcurrentHashMap<String, IntHolder> cacheReference = SibarugaChannelListView.rankCache;

        MainActivity activityForClear = listView.getMainActivity();
        if (activityForClear != null) {
            // Cached roles are cleared first so this pass resolves them afresh.
            activityForClear.clearRoleCache();
        }

        // Users listed as moderators of their channel get their role resolved first.
        for (int sourceIndex : userIndexes) {
            Object rawItem = wrappedAdapter.getItem(sourceIndex);
            if (!(rawItem instanceof User)) {
                continue;
            }
            User clearUser = (User) rawItem;
            ChannelPermissions channelPermissions = ModerationApi.getCachedModeration(clearUser.nChannelID);
            if (channelPermissions == null) {
                continue;
            }
            String nick = listView.getNickname(clearUser);
            String normal = ModerationApi.normalizeKey(nick);
            if (channelPermissions.moderatorUsernames.contains(normal)) {
                SibarugaRoleBadgeView.resolveRole(clearUser.nChannelID, listView.getNickname(clearUser), channelPermissions);
            }
        }

        // Every user is resolved here, so moderators are resolved twice, and permissions may be
        // null for channels with no cached moderation.
        for (int sourceIndex : userIndexes) {
            Object rawItem = wrappedAdapter.getItem(sourceIndex);
            if (!(rawItem instanceof User)) {
                continue;
            }

            User roleUser = (User) rawItem;
            ChannelPermissions permissions = ModerationApi.getCachedModeration(roleUser.nChannelID);

            SibarugaRoleBadgeView.resolveRole(roleUser.nChannelID, listView.getNickname(roleUser), permissions);
        }

        // Collections.sort is stable, so users the comparator treats as equal keep their source
        // order.
        Collections.sort(userIndexes, new ChannelOrderComparator(SortedUserAdapter.this, 1));

        long cacheStartedAt = System.currentTimeMillis();
        int rank = 0;
        for (int sourceIndex : userIndexes) {
            Object rawItem = wrappedAdapter.getItem(sourceIndex);
            if (!(rawItem instanceof User)) {
                continue;
            }

            User user = (User) rawItem;
            String userKey = getUserKey(user);
            ConcurrentHashMap<String, IntHolder> cache = SibarugaChannelListView.rankCache;

            // Cache the sorted position only for users that have no cached rank yet.
            if (!listView.shouldSkipRankCache(user) && !userKey.isEmpty()) {
                if (!(cache.containsKey(userKey))) {
                    cache.put(userKey, new IntHolder(rank));
                }
            }
            // rank advances for skipped users too, so each cached value is the user's position in
            // the sorted list.
            rank++;
        }

        // Type 3 rows follow all users, in source order.
        userIndexes.addAll(nonUserIndexes);
        return userIndexes;
    }

    /**
     * Returns the user's rank from the cached channel policies, or Integer.MAX_VALUE when none is known.
     */
    public int getUserRank(User user) {
        if (user == null || user.nChannelID <= 0) {
            // A null user or a channel ID of 0 or below has no rank and sorts as
            // Integer.MAX_VALUE.
            return Integer.MAX_VALUE;
        }

        String fullKey = getUserKey(user);
        ConcurrentHashMap<String, IntHolder> cache = SibarugaChannelListView.rankCache;

        String nick = listView.getNickname(user);

        long nowMs = System.currentTimeMillis();

        IntHolder cachedRank = (IntHolder) (cache.get(fullKey));

        // In the user's own channel, their own nickname gets 2147483646, others get their cached
        // rank if any, otherwise 2147483645; policies are not consulted.
        if (listView.isOwnChannel(user.nChannelID)) {
            String myNick = listView.my_nick;
            if (myNick.isEmpty()) {
                // my_nick is used when set and getMyNickname otherwise.
                myNick = listView.getMyNickname();
            }

            if (!myNick.isEmpty() && myNick.equals(nick)) {
                return 2147483646;
            }

            if (cachedRank != null) {
                return cachedRank.value;
            }

            return 2147483645;
        }

        ChannelPolicy cachedPolicy = ChannelPolicyClient.getCachedPolicy(user.nChannelID);

        if (cachedPolicy == null) {
            // Falls back to the session policy when no channel policy is cached.
            cachedPolicy = ChannelPolicyClient.getCachedSessionPolicy(user.nChannelID);
        }

        int rank = Integer.MAX_VALUE;

        if (cachedPolicy != null) {
            rank = cachedPolicy.presenceRank(nick);
        }

        if (rank == Integer.MAX_VALUE && cachedPolicy != null && user.szUsername != null) {
            // When the nickname has no rank, the account username is tried against the same
            // policy.
            rank = cachedPolicy.presenceRank(user.szUsername);
        }

        if (rank != Integer.MAX_VALUE) {
            // A found rank overwrites the cache entry, so later own-channel lookups can reuse it.
            cache.put(fullKey, new IntHolder(rank));
            return rank;
        }

        if (cachedRank != null) {
            // With no rank from either name, any cached value is removed so it cannot outlive the
            // policy.
            cache.remove(fullKey);
        }

        return Integer.MAX_VALUE;
    }

    public int getRoleRank(User user) {
        if (user == null || user.nChannelID <= 0) {
            // Users without a valid channel rank as ROLE_OP (2), not ROLE_NORMAL.
            return ROLE_OP;
        }

        ConcurrentHashMap<String, IntHolder> cache = SibarugaChannelListView.rankCache;
        String nick = listView.getNickname(user);
        // The role cache is keyed as channel ID, a colon, then the canonical nickname, for example
        // 12:name.
        String key = user.nChannelID + ":" + SibarugaRoleBadgeView.canonicalName(nick);
        String role = (String) SibarugaRoleBadgeView.roleCache.get(key);

        if ("MOD".equals(role)) {
            return ROLE_MOD;
        }
        if ("PERM_OP".equals(role)) {
            return ROLE_PERM_OP;
        }
        if ("OP".equals(role)) {
            return ROLE_OP;
        }
        // A missing or unrecognised role ranks as ROLE_NORMAL (3).
        return ROLE_NORMAL;
    }
}
