/*
 * A single long-click listener whose mode selects among three behaviours. Mode 0 builds a user or
 * channel action popup from a channel list adapter, enabling items according to the local
 * account's right bits and operator status. Mode 1 hides a push-to-talk panel, stops transmitting
 * and saves the hidden state. Any other mode shows a message popup listing the URLs found in the
 * text. target and data are cast according to mode, so the objects passed to the constructor must
 * match the mode or the cast throws.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Patterns;
import android.view.View;
import android.widget.PopupMenu;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.UserAccount;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaCollapsiblePanel;
import dk.galbemex.gui.SibarugaPttButton;
import dk.galbemex.gui.ThemeApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public final class MenuLongClickListener implements View.OnLongClickListener {
    /**
     * Chooses the branch in onLongClick. 0 and 1 are explicit cases, and any other value takes the
     * message branch.
     */
    public final int mode;
    /**
     * Cast per mode to ChannelListAdapter, SibarugaCollapsiblePanel or MessageActionHost.
     */
    public final Object target;
    /**
     * Cast per mode: a User or Channel in mode 0, SharedPreferences in mode 1, and ClientEvent
     * otherwise.
     */
    public final Object data;

    public MenuLongClickListener(Object target, int mode, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (mode) {
            case 0: {
                ChannelListAdapter adapter = (ChannelListAdapter) target;
                MainActivity activity = adapter.mainActivity;
                ArrayList selectedUsers = activity.selectedUsers;
                UserAccount myuseraccount = new UserAccount();
                activity.getClient().getMyUserAccount(myuseraccount);
                User me = new User();
                // me has only nUserID set. It is used only for the hasUserRight title
                // checks below.
                me.nUserID = 65535;
                // The rights come from the account filled by getMyUserAccount. For example,
                // uUserRights 0xC0 sets canban (0x40) and canmove (0x80), and leaves cankick
                // (0x20) and canmodchan (0x08) false.
                boolean canban = (myuseraccount.uUserRights & 0x40) != 0;
                boolean canmove = (myuseraccount.uUserRights & 0x80) != 0;
                boolean cankick = (myuseraccount.uUserRights & 0x20) != 0;
                boolean canmodchan = (myuseraccount.uUserRights & 0x08) != 0;
                int myid = activity.getClient().getMyUserID();
                // The pressed user is stored on the activity before the popup is shown; the
                // activity is also the popup's item-click listener.
                if (data instanceof User) {
                    activity.selectedUser = (User) data;
                    boolean chanop = activity.getClient().isChannelOperator(myid, activity.selectedUser.nChannelID);
                    PopupMenu popupMenu = new PopupMenu(activity, view);
                    popupMenu.setOnMenuItemClickListener(activity);
                    popupMenu.inflate(R.menu.user_actions);
                    // Channel-level kick and ban need the server right or operator status in the
                    // user's channel, while server-level kick and ban need the server right alone.
                    // Each item is enabled and shown together.
                    popupMenu.getMenu().findItem(R.id.action_kickchan).setEnabled((cankick || chanop)).setVisible((cankick || chanop));
                    popupMenu.getMenu().findItem(R.id.action_kicksrv).setEnabled(cankick).setVisible(cankick);
                    popupMenu.getMenu().findItem(R.id.action_banchan).setEnabled((canban || chanop)).setVisible((canban || chanop));
                    popupMenu.getMenu().findItem(R.id.action_bansrv).setEnabled(canban).setVisible(canban);
                    // The title toggles on whether the pressed user is already an operator of
                    // their own channel, not the channel the local user is in.
                    popupMenu.getMenu().findItem(R.id.action_makeop).setTitle(
                            activity.getClient().isChannelOperator(activity.selectedUser.nUserID, activity.selectedUser.nChannelID) ?
                                    R.string.action_revoke_operator : R.string.action_make_operator
                    );
                    popupMenu.getMenu().findItem(R.id.action_select).setTitle(
                            (selectedUsers.contains(activity.selectedUser.nUserID)) ? R.string.action_deselect : R.string.action_select
                    );
                    // Select is offered only with the move right, since the selection feeds the
                    // channel Move action below.
                    popupMenu.getMenu().findItem(R.id.action_select).setEnabled(canmove).setVisible(canmove);
                    popupMenu.show();
                } else if (data instanceof Channel) {
                    activity.selectedChannel = (Channel) data;
                    boolean chanop = activity.getClient().isChannelOperator(myid, activity.selectedChannel.nChannelID);
                    // Bit 4 of uChannelType marks a classroom channel; only those get the
                    // allow-items below.
                    boolean isclassroom = (activity.selectedChannel.uChannelType & 4) != 0;
                    PopupMenu popupMenu = new PopupMenu(activity, view);
                    popupMenu.setOnMenuItemClickListener(activity);
                    popupMenu.inflate(R.menu.channel_actions);
                    popupMenu.getMenu().findItem(R.id.action_edit).setEnabled((canmodchan || chanop)).setVisible((canmodchan || chanop));
                    // Move is offered only with the move right and at least one selected user.
                    popupMenu.getMenu().findItem(R.id.action_move).setEnabled((canmove && !selectedUsers.isEmpty())).setVisible((canmove && !selectedUsers.isEmpty()));
                    // Remove needs the server channel-modify right; channel operator status alone
                    // is not enough here.
                    popupMenu.getMenu().findItem(R.id.action_remove).setEnabled(canmodchan).setVisible(canmodchan);
                    popupMenu.getMenu().findItem(R.id.action_allowvoice).setEnabled(isclassroom && (canmodchan || chanop)).setVisible(isclassroom && (canmodchan || chanop));
                    // Each title switches to its disallow form when hasUserRight reports
                    // the bit for me: 1 voice, 2 video, 16 desktop, 12 media, 64 channel messages.
                    popupMenu.getMenu().findItem(R.id.action_allowvoice).setTitle(MicGainConverter.hasUserRight(me, activity.selectedChannel, 1) ? R.string.action_disallowvoice : R.string.action_allowvoice);
                    popupMenu.getMenu().findItem(R.id.action_allowvideo).setEnabled(isclassroom && (canmodchan || chanop)).setVisible(isclassroom && (canmodchan || chanop));
                    popupMenu.getMenu().findItem(R.id.action_allowvideo).setTitle(MicGainConverter.hasUserRight(me, activity.selectedChannel, 2) ? R.string.action_disallowvideo : R.string.action_allowvideo);
                    popupMenu.getMenu().findItem(R.id.action_allowdesktop).setEnabled(isclassroom && (canmodchan || chanop)).setVisible(isclassroom && (canmodchan || chanop));
                    popupMenu.getMenu().findItem(R.id.action_allowdesktop).setTitle(MicGainConverter.hasUserRight(me, activity.selectedChannel, 16) ? R.string.action_disallowdesktop : R.string.action_allowdesktop);
                    popupMenu.getMenu().findItem(R.id.action_allowmedia).setEnabled(isclassroom && (canmodchan || chanop)).setVisible(isclassroom && (canmodchan || chanop));
                    popupMenu.getMenu().findItem(R.id.action_allowmedia).setTitle(MicGainConverter.hasUserRight(me, activity.selectedChannel, 12) ? R.string.action_disallowmedia : R.string.action_allowmedia);
                    popupMenu.getMenu().findItem(R.id.action_allowchanmsg).setEnabled(isclassroom && (canmodchan || chanop)).setVisible(isclassroom && (canmodchan || chanop));
                    popupMenu.getMenu().findItem(R.id.action_allowchanmsg).setTitle(MicGainConverter.hasUserRight(me, activity.selectedChannel, 64) ? R.string.action_disallowchanmsg : R.string.action_allowchanmsg);
                    popupMenu.show();
                } else {
                    // Other data types are not consumed, so the long click falls through to other
                    // handling.
                    return false;
                }
                return true;
            }
            case 1: {
                SibarugaCollapsiblePanel panel = (SibarugaCollapsiblePanel) target;
                SharedPreferences prefs = (SharedPreferences) data;
                // When the panel is already hidden nothing is changed, but the click is still
                // consumed.
                if (!panel.hidden) {
                    MainActivity activity;
                    // The activity is taken from the panel's context when possible, otherwise from
                    // ThemeApplication, and may be null, in which case only the panel is hidden.
                    activity = (panel.getContext() instanceof MainActivity)
                            ? (MainActivity) panel.getContext()
                            : ThemeApplication.getCurrentActivity();

                    if (activity != null) {
                        // Talking state and transmission are stopped before hiding, so audio is
                        // not left transmitting with no visible control.
                        SibarugaPttButton.setChannelListTalking(activity, false);
                        if (activity.getService() != null && activity.getService().isTransmitting()) {
                            activity.getService().setTransmitting(false);
                        }
                    }

                    panel.hidden = true;
                    // Saves the hidden state under the sibaruga_ptt_panel_hidden key with apply,
                    // which writes asynchronously.
                    prefs.edit().putBoolean("sibaruga_ptt_panel_hidden", true).apply();
                    panel.hidePanel();
                }
                return true;
            }
            default: {
                MessageActionHost host = (MessageActionHost) target;
                ClientEvent message = (ClientEvent) data;
                PopupMenu popup = new PopupMenu(view.getContext(), view);

                String text = message.szMessage;
                List<String> links = new ArrayList<>();
                // Null text yields no links. Each WEB_URL match becomes its own menu item, in
                // order of appearance.
                if (text != null) {
                    Matcher matcher = Patterns.WEB_URL.matcher(text);
                    while (matcher.find()) links.add(matcher.group());
                }
                for (String link : links) {
                    // Link items all use group 0, id 0 and order 0, so the click listener can only
                    // tell them apart by their title.
                    popup.getMenu().add(0, 0, 0, link);
                }

                // The fixed message actions are inflated into the same menu after the link items.
                popup.getMenuInflater().inflate(R.menu.message_actions, popup.getMenu());
                popup.setOnMenuItemClickListener(new MessageActionClickListener(host, view, message));
                popup.show();
                return true;
            }
        }
    }

}
