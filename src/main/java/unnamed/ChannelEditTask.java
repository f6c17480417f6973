/*
 * Runnable that does one of two UI jobs, chosen by which constructor built it: refreshing a
 * channel member dialog, or opening a channel editor from the drawer list. The constructors store
 * their arguments in shared untyped fields and fix mode to 0 or 1, and run casts those fields back
 * to the types its mode expects. Each branch first checks that its host is still showing or
 * attached, so a task that runs after the dialog closes or the list detaches does nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.galbemex.Channel;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaDrawerChannelListView;

import java.util.ArrayList;

public final class ChannelEditTask implements Runnable {
    /**
     * Only 0 or 1 is set by the shown constructors; any other value makes run return without doing
     * anything.
     */
    public final int mode;
    public final KeyEvent.Callback host;
    public final Object user;
    public final Object target;
    public final Object activityRef;
    public final Object container;
    /**
     * Holds fileVersion in mode 0, used for the channel code lookup and the group rows, and the
     * icon value in mode 1, which run passes on as loginId.
     */
    public final int level;

    // Constructor 1: AlertDialog variant
    public ChannelEditTask(AlertDialog dialog, TypedArrayWrapper tgl, int fileVersion, TextView tv, MainActivity activity, LinearLayout ll) {
        this.mode = 0;
        this.host = dialog;
        this.user = tgl;
        this.level = fileVersion;
        this.target = tv;
        this.activityRef = activity;
        this.container = ll;
    }

    // Constructor 2: SibarugaDrawerChannelListView variant
    public ChannelEditTask(SibarugaDrawerChannelListView listView, ChannelInfo chInfo, Channel channel, int icon, String channelPath, ChannelPermissions userPermissions) {
        this.mode = 1;
        this.host = listView;
        this.user = chInfo;
        this.target = channel;
        this.level = icon;
        this.activityRef = channelPath;
        this.container = userPermissions;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object container = this.container;
        Object activityRef = this.activityRef;
        Object t = this.target;
        Object user = this.user;
        KeyEvent.Callback host = this.host;
        switch (mode) {
            case 0:
                AlertDialog dialog = (AlertDialog) host;
                TypedArrayWrapper tgl = (TypedArrayWrapper) user;
                String displayName = (String) tgl.first;
                TextView tv = (TextView) t;
                MainActivity activity = (MainActivity) activityRef;
                LinearLayout ll = (LinearLayout) container;
                if (dialog.isShowing()) {
                    int fileVersion = this.level;
                    // A null or empty display name falls back to the cached channel code; with
                    // displayName "Alpha" the title becomes "WARGA Alpha  " followed by the result
                    // of trimOrEmpty on the second value.
                    String channelCode = (displayName == null || displayName.isEmpty()) 
                            ? ChannelImageCache.getChannelCode(fileVersion)
                            : displayName;
                    String val = UserListBuilder.trimOrEmpty((String) tgl.second);
                    StringBuilder title = new StringBuilder();
                    title.append("WARGA ").append(channelCode).append("  ").append(val);
                    tv.setText(title.toString());

                    ArrayList rawUsers = (ArrayList) tgl.third;
                    // Clearing first keeps repeated runs from stacking duplicate rows in the
                    // container.
                    ll.removeAllViews();
                    if (rawUsers == null || rawUsers.isEmpty()) {
                        TextView emptyView = UserListBuilder.createLabel(activity, "Belum ada warga terdaftar", -8484466, 12f, false);
                        emptyView.setGravity(Gravity.CENTER);
                        emptyView.setPadding(0, UserListBuilder.dpToPx(activity, 22), 0, UserListBuilder.dpToPx(activity, 22));
                        ll.addView(emptyView);
                    } else {
                        // Groups are added in a fixed order, moderators, then permanent operators,
                        // then citizens, and each call gets a role key and a heading.
                        UserListBuilder.addGroupViews(activity, ll, rawUsers, "moderator", "MODERATOR", fileVersion);
                        UserListBuilder.addGroupViews(activity, ll, rawUsers, "permanent_operator", "OPERATOR TETAP", fileVersion);
                        UserListBuilder.addGroupViews(activity, ll, rawUsers, "citizen", "WARGA", fileVersion);
                    }
                }
                return;

            case 1:
                SibarugaDrawerChannelListView listView = (SibarugaDrawerChannelListView) host;
                ChannelInfo chInfo = (ChannelInfo) user;
                Channel channel = (Channel) t;
                String path = (String) activityRef;
                ChannelPermissions permissions = (ChannelPermissions) container;
                if (listView.isAttachedToWindow()) {
                    boolean isGlobalAdmin = listView.isAdmin();
                    int loginId = this.level;
                    // Global admin status, from either the list view or the channel info, takes
                    // precedence and opens the admin editor even without an edit permission.
                    if (isGlobalAdmin || (chInfo != null && chInfo.isGlobalAdmin)) {
                        listView.openAdminEditor(channel, loginId, path);
                        return;
                    }
                    // Either source of edit permission is enough; when both permissions and chInfo
                    // are null, the toast is shown.
                    boolean hasEditPermission = (permissions != null && permissions.canEditChannel) ||
                            (chInfo != null && chInfo.canEditChannel);
                    if (hasEditPermission) {
                        listView.openModeratorEditor(channel, loginId, path);
                    } else {
                        Toast.makeText(listView.getContext(), "Tidak memiliki izin mengedit channel ini", Toast.LENGTH_SHORT).show();
                    }
                }
                return;

            default:
                return;
        }
    }
}
