/*
 * Opens, on a long press, a dialog listing a channel's members and fills it from the backend.
 * onLongClick builds the dialog with a loading line and shows it at once. It then fetches the
 * moderation state and the channel policy on UserListBuilder's executor and turns their username
 * sets into UserEntry rows with addEntries. The finished list, or the error, is posted back to the
 * UI thread. findUser matches each account name against the users logged in to the voice service.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dk.galbemex.Channel;
import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaActiveSpeakerPanel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Long-press on the speaker panel's channel icon: the channel's citizens ("Daftar warga channel
 * aktif"), grouped moderator / permanent operator / citizen, from the backend's moderation state
 * and channel policy; a dot tells who is logged in and who is in this channel.
 */
public final class ActiveSpeakerLongClickListener implements View.OnLongClickListener {
    public final SibarugaActiveSpeakerPanel panel;
    public final int channelId;
    /**
     * Channel path sent to both backend fetches alongside the id.
     */
    public final String channelPath;

    public ActiveSpeakerLongClickListener(SibarugaActiveSpeakerPanel panel, int serverId, int channelId, String channelPath) {
        this.panel = panel;
        this.channelId = channelId;
        this.channelPath = channelPath;
    }

    @Override
    public boolean onLongClick(View view) {
        MainActivity activity = panel.getMainActivity();
        // Without a live activity and service there is nothing to show, but the press is still
        // consumed.
        if (activity == null || activity.isFinishing() || activity.getService() == null) return true;
        Channel channel = activity.getService().channelsById.get(channelId);
        // A missing channel or name gives an empty name, which is passed on to the result view.
        String name = channel == null || channel.szName == null ? "" : channel.szName.trim();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = UserListBuilder.dpToPx(activity, 12);
        content.setPadding(pad, pad, pad, pad);
        TextView title = UserListBuilder.createLabel(activity, "WARGA " + ChannelImageCache.getChannelCode(channelId), 0xFF78F6FF, 14f, true);
        content.addView(title);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.addView(UserListBuilder.createLabel(activity, "Memuat daftar warga...", -8484466, 12f, false));
        content.addView(list);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        // The dialog is shown before any fetch, so the user sees the loading line while the
        // requests run.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(scroll).setNegativeButton("TUTUP", null).show();
        Context context = activity.getApplicationContext();
        // Read on the UI thread before the worker starts, and sent to the policy fetch as the
        // requesting account.
        String self = panel.getAccountUsername();
        UserListBuilder.executor.execute(() -> {
            try {
                // Both fetches run one after the other on the worker; if either throws, the dialog
                // gets the error view (MultiTaskRunnable mode 4) instead of a list.
                ChannelPermissions moderation = ModerationApi.fetchModerationState(channelId, context, channelPath);
                ChannelPolicy policy = ChannelPolicyClient.fetchPolicy(context, channelId, channelPath, self);
                ArrayList<UserEntry> entries = new ArrayList<>();
                // Groups are appended in this order: moderators, permanent operators, citizens. A
                // name that is in several sets gets one row per set.
                addEntries(activity, entries, "moderator", moderation.moderatorUsernames);
                addEntries(activity, entries, "permanent_operator", moderation.permanentOperatorUsernames);
                addEntries(activity, entries, "citizen", policy.citizenUsernames);
                activity.runOnUiThread(new ChannelEditTask(dialog, new TypedArrayWrapper(null, name, entries), channelId, title, activity, list));
            } catch (Exception e) {
                activity.runOnUiThread(new MultiTaskRunnable(dialog, list, activity, e, 4));
            }
        });
        return true;
    }

    /**
     * A null set adds nothing. Each row holds the group, the name, the logged-in nickname or "",
     * whether that user is logged in and whether they are in this channel.
     */
    void addEntries(MainActivity activity, ArrayList<UserEntry> entries, String group, Set<?> usernames) {
        if (usernames == null) return;
        for (Object username : usernames) {
            User user = findUser(activity, String.valueOf(username));
            entries.add(new UserEntry(group, String.valueOf(username), user == null ? "" : user.szNickname, user != null, user != null && user.nChannelID == channelId));
        }
    }

    /** The logged-in user with that account name (case ignored), or null. */
    public static User findUser(MainActivity activity, String username) {
        // Case and surrounding spaces are ignored on both sides, so " Budi " matches an account
        // "budi"; an empty name returns null at once.
        String wanted = UserListBuilder.trimOrEmpty(username).toLowerCase(Locale.ROOT);
        if (activity.getService() == null || wanted.isEmpty()) return null;
        // Scans the logged-in users one by one; the first match in the map's iteration order wins.
        for (User user : activity.getService().usersById.values()) {
            if (user.szUsername != null && wanted.equals(user.szUsername.trim().toLowerCase(Locale.ROOT))) return user;
        }
        return null;
    }
}
