/*
 * Single-method callback that is handed a Channel object when invoked.
 */
package unnamed;

import dk.galbemex.Channel;

public interface ChannelCallback {
    void accept(Channel channel);
}
