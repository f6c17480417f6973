/*
 * Handles a click on a channel row. Mode 0 opens the channel dialog. Any other mode first checks
 * checkTxInProgress; if that reports false, it asks MainActivity to join the channel when the
 * client is in a different one, then hides the drawer of the nearest SibarugaPresentationLayout
 * ancestor. After a reflective join that returns normally into a channel without a password, a
 * ViewUpdateTask is posted 3500 ms later carrying the channel ID the client had before joining.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import dk.galbemex.Channel;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaDrawerChannelListView;
import dk.galbemex.gui.SibarugaPresentationLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Click handler for a channel row in the drawer: mode 0 opens the channel dialog, other modes move into the channel
public final class ChannelClickListener implements View.OnClickListener {
    public final int mode;
    public final ChannelDrawerAdapter holder;
    public final Channel channel;

    public ChannelClickListener(ChannelDrawerAdapter viewHolder, Channel channel, int n) {
        this.mode = n;
        this.holder = viewHolder;
        this.channel = channel;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        Channel channel = this.channel;
        ChannelDrawerAdapter holder = this.holder;
        switch (mode) {
            case 0: {
                holder.channelListView.showChannelDialog(channel);
                return;
            }
            default: {
                SibarugaDrawerChannelListView listView = holder.channelListView;
                // A true result returns before the drawer is touched, so the click has no effect
                // at all.
                if (listView.checkTxInProgress()) {
                    return;
                }
                MainActivity activity = listView.getMainActivity();
                if (activity != null && !listView.checkTxInProgress()
                        && activity.getClient().getMyChannelID() != channel.nChannelID) {
                    // Read before joining so the delayed task gets the channel ID the client was
                    // leaving.
                    int myChannelID = activity.getClient().getMyChannelID();
                    boolean invoked;
                    try {
                        // MainActivity.joinChannel is reached by reflection; if it cannot be reached it is called directly
                        Method declaredMethod = MainActivity.class.getDeclaredMethod("joinChannel", Channel.class);
                        declaredMethod.setAccessible(true);
                        declaredMethod.invoke(activity, channel);
                        invoked = true;
                    } catch (InvocationTargetException e) {
                        invoked = false;
                    } catch (Exception e) {
                        activity.joinChannel(channel);
                        invoked = false;
                    }
                    if (invoked && !channel.bPassword) {
                        listView.mainHandler.postDelayed(new ViewUpdateTask(listView, myChannelID, channel, 4), 3500L);
                    }
                }
                // Close the enclosing presentation layout, if there is one
                ViewParent parent = listView.getParent();
                // Runs whether or not a join happened, so clicking the channel already joined
                // still closes the drawer; the loop stops at the first matching ancestor or at the
                // root.
                while (parent != null && !(parent instanceof SibarugaPresentationLayout)) {
                    parent = parent.getParent();
                }
                if (parent != null) {
                    ((SibarugaPresentationLayout) parent).hideDrawer();
                }
                return;
            }
        }
    }
}
