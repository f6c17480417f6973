/*
 * Applies a member's status change from a dialog. It first starts any pending avatar upload or
 * deletion, then saves the identity if asked, then sends the nickname and status to the client.
 * Avatar state on SibarugaMainActivity is read and then cleared before any thread starts, so a
 * later run finds nothing left to send. When saveIdentity is set, the display name goes both to
 * the given prefs and to a per-server identity record. The task ends by clearing the nick cache
 * for username, showing a toast and dismissing the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaMainActivity;

import java.util.Locale;

public final class StatusUpdateTask implements Runnable {
    public final boolean[] doneFlag;
    public final SibarugaMainActivity activity;
    public final boolean saveIdentity;
    public final SharedPreferences prefs;
    public final String displayName;
    public final MainActivity mainActivity;
    public final int statusCode;
    public final String statusText;
    public final String username;
    public final int busyFlag;
    public final AlertDialog dialog;

    public StatusUpdateTask(boolean[] doneFlag, SibarugaMainActivity activity,
                            boolean saveIdentity, SharedPreferences prefs, String displayName,
                            MainActivity mainActivity, int statusCode, String statusText,
                            String username, int busyFlag, AlertDialog dialog) {
        this.doneFlag = doneFlag;
        this.activity = activity;
        this.saveIdentity = saveIdentity;
        this.prefs = prefs;
        this.displayName = displayName;
        this.mainActivity = mainActivity;
        this.statusCode = statusCode;
        this.statusText = statusText;
        this.username = username;
        this.busyFlag = busyFlag;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Set first; the array is shared by reference, so whoever holds the same array sees that
        // the task ran.
        doneFlag[0] = true;
        SibarugaMainActivity act = activity;
        if (act != null) {
            String nick = act.avatarBase64;
            boolean del = act.avatarPreviewStale;
            act.avatarBase64 = "";
            act.avatarPreviewStale = false;
            act.avatarPreviewRef.clear();
            // A stale preview with no new image means the avatar is deleted, and a non-empty
            // avatarBase64 means it is uploaded. Both need a stored guest token and a member
            // username; without them only the toast is shown.
            if (del || (nick != null && !nick.isEmpty())) {
                SharedPreferences apPrefs =
                        act.getSharedPreferences("sibaruga_backend", Context.MODE_PRIVATE);
                String at = apPrefs.getString("guest_token", "").trim();
                String un = apPrefs.getString("member_username", "").trim();
                if (!at.isEmpty() && !un.isEmpty()) {
                    new Thread(new AvatarUpdateTask(act, del, at, apPrefs, nick, un),
                            del ? "sibaruga-avatar-delete" : "sibaruga-avatar-upload").start();
                } else {
                    Toast.makeText(act, "Akun Sibaruga tidak tersedia", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (saveIdentity) {
            prefs.edit().putString("member_display_name", displayName).apply();
            String srv = mainActivity.getIntent().getStringExtra("servername");
            String mRaw = srv != null ? srv : "";
            // The key hashes the trimmed, lower-cased server name, or "default" when it is blank,
            // so " Main " and "main" share one key. The saved mode keeps only the low byte of
            // statusCode, so 257 is stored as 1.
            String mKey = "server_" + Integer.toHexString(mRaw.trim().isEmpty()
                    ? "default".hashCode()
                    : mRaw.trim().toLowerCase(Locale.ROOT).hashCode());
            // The room restores this identity when it enters the server, so the status and its
            // mode are saved with the name.
            mainActivity.getSharedPreferences("sibaruga_identity", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(mKey + "_saved", true)
                    .putString(mKey + "_nickname", displayName)
                    .putString(mKey + "_status", statusText)
                    .putInt(mKey + "_mode", statusCode & 0xFF)
                    .apply();
            mainActivity.getClient().doChangeNickname(displayName);
        }
        mainActivity.getClient().doChangeStatus(statusCode, statusText);
        AvatarLoader.clearNickCache(username);
        // busyFlag 1 shows the Sibuk toast; any other value shows Hadir.
        Toast.makeText(mainActivity, busyFlag == 1 ? "Status: Sibuk" : "Status: Hadir", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
