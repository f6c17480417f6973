/*
 * Handles long presses on rows in the channel list. For a User item it gives haptic feedback,
 * takes the latest user data from the service, and opens either the own-profile dialog or an info
 * dialog for another user. The info dialog is built and shown at once with moderation controls
 * from cached data, and then a background task fills in the rest of its content. Rows that are not
 * users return false so the press is not consumed, while user rows are consumed even when no
 * dialog appears.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaChannelListView;
import dk.galbemex.gui.SibarugaUserRowLayout;

import java.util.Locale;

/**
 * Listener long-press row user.
 * <ul>
 *   <li>Diri sendiri → dialog profil</li>
 *   <li>User lain → dialog info user + channel-nya</li>
 * </ul>
 */
public final class UserRowLongClickListener implements AdapterView.OnItemLongClickListener {
    public final SibarugaChannelListView listView;

    public UserRowLongClickListener(SibarugaChannelListView listView) {
        this.listView = listView;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
        Object item = listView.getItemAtPosition(position);
        if (!(item instanceof User)) return false;

        MainActivity activity = listView.getMainActivity();
        // Without an activity the press is still consumed, but nothing is shown.
        if (activity == null) return true;

        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        User user = obtainLatestUserOrFallback(activity, (User) item);

        if (isMyUser(activity, user)) {
            handleOwnUserClick(activity, v, user);
            return true;
        }

        handleStrangerClick(activity, user);
        return true;
    }

    // Pakai data user terbaru dari host bila ada, selain itu data dari list.
    static User obtainLatestUserOrFallback(MainActivity activity, User user) {
        // The service's usersById map is looked up by nUserID; the list's copy is used when the
        // service is absent or the user is missing from the map.
        User latest = activity.getService() == null
                ? null
                : activity.getService().usersById.get(user.nUserID);
        return latest != null ? latest : user;
    }

    static boolean isMyUser(MainActivity activity, User user) {
        return activity.getClient() != null &&
                user.nUserID == activity.getClient().getMyUserID();
    }

    static void handleOwnUserClick(MainActivity activity, View v, User user) {
        // The profile dialog opens only when the row view is a SibarugaUserRowLayout; any other
        // view skips it silently.
        if (v instanceof SibarugaUserRowLayout &&
                activity.getClient() != null &&
                user.nUserID == activity.getClient().getMyUserID()) {
            SibarugaApi.showProfileDialog(activity, user);
        }
    }

    static void handleStrangerClick(MainActivity activity, User user) {
        if (activity.getClient() == null ||
                user.nUserID == activity.getClient().getMyUserID()) return;

        String channelPath = user.nChannelID > 0
                ? ChannelPathUtil.getChannelPath(activity, user.nChannelID)
                : "";
        String nickname = (user.szUsername != null)
                ? user.szUsername.trim().toUpperCase(Locale.ROOT)
                : "";
        // No dialog is shown if the user is not in a channel, has no username, or the channel path
        // comes back empty.
        if (user.nChannelID <= 0 || nickname.isEmpty()) return;
        if (channelPath.isEmpty()) return;

        // container dialog yang akan terisi nanti
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        int padding = UiHelper2.dpToPx(activity, 12);
        panel.setPadding(padding, UiHelper2.dpToPx(activity, 6),
                padding, UiHelper2.dpToPx(activity, 8));

        String displayName = UiHelper2.resolveDisplayName(activity, user, nickname);

        // bikin dialog segera
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(displayName)
                .setView(panel)
                .setNegativeButton("TUTUP", null)
                .create();

        // Moderation and policy data come from caches, so the controls reflect whatever was last
        // cached for this channel.
        ChannelPermissions perm =
                ModerationApi.getCachedModeration(user.nChannelID);

        UiHelper2.addModerationControls(user.nChannelID,
                ChannelPolicyClient.getCachedPolicy(user.nChannelID), null,
                perm, dialog,
                panel, user,
                activity, nickname, channelPath);

        dialog.setOnShowListener(new DialogShowListener2(dialog, 5));

        // The dialog is shown before the background task runs, so it appears at once with only the
        // controls.
        dialog.show();

        // lengkapi isi dialog di background
        UiHelper2.backgroundExecutor.execute(
                new ChannelLogoUpdater(user.nChannelID, activity,
                        channelPath, nickname,
                        dialog, panel, user));
    }
}
