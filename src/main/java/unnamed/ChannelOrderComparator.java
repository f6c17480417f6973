package unnamed;

import dk.galbemex.User;

import java.util.Comparator;

/**
 * Orders the room's user rows (indexes into the wrapped adapter): by role (moderator, permanent
 * operator, operator, others), then by presence rank, then by name.
 */
public final class ChannelOrderComparator implements Comparator<Integer> {
    public final SortedUserAdapter adapter;

    public ChannelOrderComparator(SortedUserAdapter adapter, int mode) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Integer lhs, Integer rhs) {
        User a = (User) adapter.wrappedAdapter.getItem(lhs);
        User b = (User) adapter.wrappedAdapter.getItem(rhs);
        int order = Integer.compare(adapter.getRoleRank(a), adapter.getRoleRank(b));
        if (order == 0) order = Integer.compare(adapter.getUserRank(a), adapter.getUserRank(b));
        return order != 0 ? order : adapter.getDisplayName(a).compareToIgnoreCase(adapter.getDisplayName(b));
    }
}
