/*
 * Gathers a user's profile details and then posts them to the UI thread to fill a user info
 * dialog. run fetches the profile by server address and fallback name, and looks up the channel's
 * moderation state when the user is in a channel. It then picks each text from the profile or a
 * fallback, resolves a role string, and posts a DialogInfoUpdater through the activity's
 * runOnUiThread. Failures in the profile or moderation lookups are swallowed and leave the value
 * null, so the dialog is still filled from fallbacks.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaRoleBadgeView;
import dk.galbemex.gui.SibarugaStableStatusTextView;

public final class UserInfoUpdater implements Runnable {
    public final String serverAddress;
    public final String fallbackName;
    public final User user;
    public final MainActivity activity;
    public final String fallbackStatus;
    public final AlertDialog dialog;
    public final TextView titleView;
    public final TextView detailView;
    public final TextView countView;
    public final SibarugaStableStatusTextView statusView;
    public final TextView lineView;
    public final TextView subtitleView;
    public final ImageView avatarView;

    public UserInfoUpdater(String serverAddress, String fallbackName, User user, MainActivity activity,
            String fallbackStatus, AlertDialog dialog, TextView titleView, TextView detailView,
            TextView countView, SibarugaStableStatusTextView statusView, TextView lineView,
            TextView subtitleView, ImageView avatarView) {
        this.serverAddress = serverAddress;
        this.fallbackName = fallbackName;
        this.user = user;
        this.activity = activity;
        this.fallbackStatus = fallbackStatus;
        this.dialog = dialog;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.detailView = detailView;
        this.statusView = statusView;
        this.lineView = lineView;
        this.countView = countView;
        this.avatarView = avatarView;
    }

    public final void run() {
        User user;
        LoginResult loginResultFetchProfile;
        MainActivity mainActivity;
        ChannelPermissions cachedModeration;
        String logo;
        LoginResult loginResultFetchProfile2 = null;
        try {
            // Any exception leaves the profile null, since the local used in the catch is always
            // null.
            loginResultFetchProfile = ProfileLookup.fetchProfile(this.serverAddress, this.fallbackName);
        } catch (Exception unused) {
            loginResultFetchProfile = loginResultFetchProfile2;
        }
        try {
            user = this.user;
            mainActivity = this.activity;
            // Only channel ids above 0 are looked up, and an exception here also leaves no
            // moderation state.
            cachedModeration = user.nChannelID > 0 ? ModerationApi.getModerationState(user.nChannelID, mainActivity, ChannelPathUtil.getChannelPath(mainActivity, user.nChannelID)) : null;
        } catch (Exception unused2) {
            cachedModeration = null;
        }
        // A missing or blank display name falls back to fallbackName. For example, a profile name
        // of two spaces trims to empty, so the fallback is used.
        String strTrim = loginResultFetchProfile == null ? "" : loginResultFetchProfile.displayName.trim();
        if (strTrim.isEmpty()) {
            strTrim = this.fallbackName;
        }
        String strTrim2 = loginResultFetchProfile == null ? "" : loginResultFetchProfile.subtitle.trim();
        if (strTrim2.isEmpty()) {
            strTrim2 = this.fallbackStatus;
        }
        // The description has no fallback and stays empty when there is no profile.
        String strTrim3 = loginResultFetchProfile == null ? "" : loginResultFetchProfile.description.trim();
        String strTrim4 = loginResultFetchProfile == null ? "" : loginResultFetchProfile.statusMessage.trim();
        if (strTrim4.isEmpty()) {
            // Falls back to the user's own status text, trimmed, or to empty when that text is
            // null.
            strTrim4 = UserListBuilder.trimOrEmpty(this.user.szStatusMsg);
        }
        if (this.user.nChannelID > 0) {
            if (cachedModeration == null) {
                // When the live lookup gave nothing, the cached moderation for the channel is
                // used.
                cachedModeration = ModerationApi.getCachedModeration(this.user.nChannelID);
            }
            this.activity.getService();
            // The role string is based on the chosen display name and the moderation state; users
            // outside any channel get an empty one.
            logo = SibarugaRoleBadgeView.resolveRole(this.user.nChannelID, strTrim, cachedModeration);
        } else {
            logo = "";
        }
        // Highlighting stays off unless a profile was fetched and flags it.
        boolean z = loginResultFetchProfile != null && loginResultFetchProfile.highlighted;
        AlertDialog alertDialog = this.dialog;
        TextView textView = this.titleView;
        TextView textView2 = this.detailView;
        TextView textView3 = this.countView;
        MainActivity mainActivity2 = this.activity;
        // run itself touches no view; the computed strings and the views are handed to
        // DialogInfoUpdater on the UI thread.
        mainActivity2.runOnUiThread(new DialogInfoUpdater(alertDialog, textView, textView2, textView3, strTrim, strTrim2, strTrim3, this.statusView, strTrim4, this.lineView, logo, this.subtitleView, z, mainActivity2, this.avatarView));
    }
}
