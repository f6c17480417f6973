package unnamed;

import dk.galbemex.Channel;

import java.util.Comparator;

/**
 * Orders the drawer's sibling channels by channel code.
 */
public final class ChannelNameComparator implements Comparator<Channel> {
    public ChannelNameComparator(int mode) {
    }

    @Override
    public int compare(Channel lhs, Channel rhs) {
        return ChannelImageCache.compareChannels(lhs, rhs);
    }
}
