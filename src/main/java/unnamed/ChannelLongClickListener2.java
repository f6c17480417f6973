/*
 * Long-press handler for a channel row: it gives haptic feedback, passes the channel to the
 * adapter's channelListView.onChannelAction and reports the event as handled.
 */
package unnamed;

import android.view.View;

import dk.galbemex.Channel;

public final class ChannelLongClickListener2 implements View.OnLongClickListener {

    public final ChannelDrawerAdapter adapter;
    public final Channel channel;
    public final int kind;

    public ChannelLongClickListener2(ChannelDrawerAdapter adapter, Channel channel, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.channel = channel;
    }

    @Override
    public final boolean onLongClick(View view) {

        // Every kind value reaches the same branch, so kind has no effect on behaviour; returning
        // true marks the long click as consumed.
        switch (this.kind) {
            default:
            case 0:
            case 1:
                view.performHapticFeedback(0);
                adapter.channelListView.onChannelAction(channel);
                return true;
        }

    }
}
