/*
 * An ArrayAdapter that renders each User as a row with four text lines: display name, status,
 * channel and a technical summary. Recycled rows keep their TextViews in a holder stored as the
 * view's tag. The channel name comes from the activity's service, and the contents of the
 * technical line depend on the member role saved in shared preferences.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.latimjong.tt5.R;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.gui.OnlineUsersActivity;

import java.util.ArrayList;
import java.util.Locale;

public final class OnlineUsersAdapter extends ArrayAdapter {
    public final OnlineUsersActivity activity;
    public final LayoutInflater inflater;

    /**
     * The first activity is used for data lookups. The second supplies the context for the
     * inflater and the base adapter.
     */
    public OnlineUsersAdapter(OnlineUsersActivity onlineUsersActivity, OnlineUsersActivity onlineUsersActivity2, ArrayList arrayList) {
        super(onlineUsersActivity2, R.layout.item_online_user, arrayList);
        this.activity = onlineUsersActivity;
        this.inflater = LayoutInflater.from(onlineUsersActivity2);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        OnlineUserViewHolder holder;
        Channel userChannel;
        String szName;
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_online_user, viewGroup, false);
            holder = new OnlineUserViewHolder();
            holder.nickname = (TextView) view.findViewById(R.id.online_user_nickname);
            holder.status = (TextView) view.findViewById(R.id.online_user_status);
            holder.channel = (TextView) view.findViewById(R.id.online_user_channel);
            holder.technical = (TextView) view.findViewById(R.id.online_user_technical);
            view.setTag(holder);
            view.setClickable(false);
            view.setLongClickable(false);
            view.setFocusable(false);
        } else {
            holder = (OnlineUserViewHolder) view.getTag();
        }
        User user = (User) getItem(i);
        // With no user, the row is returned as it is and keeps whatever text it already showed.
        if (user == null) {
            return view;
        }
        OnlineUsersActivity onlineUsersActivity = this.activity;
        String displayName = MicGainConverter.getDisplayName(onlineUsersActivity, user);
        // A missing or blank name shows "-", and the same fallback applies to status and channel
        // below.
        if (displayName == null || displayName.trim().isEmpty()) {
            displayName = "-";
        }
        holder.nickname.setText("NAMA TAMPILAN : " + displayName.trim());
        String status = user.szStatusMsg;
        if (status == null || status.trim().isEmpty()) {
            status = "-";
        } else {
            status = user.szStatusMsg.trim();
        }
        holder.status.setText("STATUS : " + status);
        String string = "-";
        // Each link in the chain can be missing: no service, no channel map, an unknown channel
        // ID, or a blank name. Any of these leaves "-".
        if (onlineUsersActivity.activityState.getService() != null && onlineUsersActivity.activityState.getService().channelsById != null && (userChannel = (Channel) onlineUsersActivity.activityState.getService().channelsById.get(user.nChannelID)) != null && (szName = userChannel.szName) != null && !szName.trim().isEmpty()) {
            string = userChannel.szName.trim();
        }
        holder.channel.setText("CHANNEL : " + string);
        StringBuilder sb = new StringBuilder();
        // Trimming and lowercasing with Locale.ROOT makes " Admin" match, and a missing key reads
        // as "".
        String memberRole = onlineUsersActivity.getSharedPreferences("sibaruga_backend", 0).getString("member_role", "").trim().toLowerCase(Locale.ROOT);
        boolean adminOrOperator = "admin".equals(memberRole) || "operator".equals(memberRole);
        if (adminOrOperator) {
            String szUsername = user.szUsername;
            if (szUsername != null && !szUsername.trim().isEmpty()) {
                sb.append("USER : ");
                sb.append(user.szUsername.trim());
            }
            // A separator is added only when USER was written, and the ID always follows. Admins
            // and operators therefore always get a non-empty line.
            if (sb.length() > 0) {
                sb.append("  •  ");
            }
            sb.append("ID : ");
            sb.append(user.nUserID);
            String szIPAddress = user.szIPAddress;
            if (szIPAddress != null && !szIPAddress.trim().isEmpty()) {
                sb.append("  •  IP : ");
                sb.append(user.szIPAddress.trim());
            }
        }
        String szClientName = user.szClientName;
        if (szClientName != null && !szClientName.trim().isEmpty()) {
            // The low three bytes of uVersion form the version, so 0x050A03 reads as "5.10.3".
            String clientVersion = ((user.uVersion >> 16) & 0xFF) + "." + ((user.uVersion >> 8) & 0xFF) + "." + (user.uVersion & 0xFF);
            if (sb.length() > 0) {
                sb.append("  •  ");
            }
            sb.append("CLIENT : ");
            sb.append(user.szClientName.trim());
            sb.append(" ");
            sb.append(clientVersion);
        }
        holder.technical.setText(sb.toString());
        // The line is hidden only when it is empty. That happens for a user who is neither admin
        // nor operator and has a blank client name.
        holder.technical.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
