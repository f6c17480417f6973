/*
 * Sends a profile update and hands the outcome to the UI thread. run calls ProfileApi.patchProfile
 * with the token, name, status text and both changed flags, then posts a StatusUpdateTask carrying
 * the saved values along with the results array, preferences, dialog and the other fields given at
 * construction. If anything throws, it posts a ShowErrorRunnable with the dialog, the activity and
 * the exception instead.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaMainActivity;

public final class ServerConnectTask implements Runnable {

    /**
     * Most fields are not read here and are only passed on to StatusUpdateTask.
     */
    public final String token;
    public final String displayName;
    public final String statusMessage;
    public final boolean nameChanged;
    public final boolean statusChanged;
    public final MainActivity activity;
    public final boolean[] results;
    public final SibarugaMainActivity mainActivity;
    public final SharedPreferences preferences;
    public final int statusMode;
    public final String username;
    public final int busyFlag;
    public final AlertDialog dialog;

    public ServerConnectTask(
        final String token,
        final String displayName,
        final String statusMessage,
        final boolean nameChanged,
        final boolean statusChanged,
        final MainActivity activity,
        final boolean[] results,
        final SibarugaMainActivity mainActivity,
        final SharedPreferences preferences,
        final int statusMode,
        final String username,
        final int busyFlag,
        final AlertDialog dialog
    ) {
        this.token = token;
        this.displayName = displayName;
        this.statusMessage = statusMessage;
        this.nameChanged = nameChanged;
        this.statusChanged = statusChanged;
        this.activity = activity;
        this.results = results;
        this.mainActivity = mainActivity;
        this.preferences = preferences;
        this.statusMode = statusMode;
        this.username = username;
        this.busyFlag = busyFlag;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            final LoginResult r = ProfileApi.patchProfile(token, displayName, statusMessage, nameChanged, statusChanged);
            // An empty name from the server falls back to the one the user entered.
            final String savedName = r.nickname.isEmpty() ? displayName : r.nickname;
            // The result's profileId is what is passed on as the saved status.
            final String savedStatus = r.profileId;

            // Built on this thread and run on the UI thread; results is passed as the same array
            // reference, not a copy.
            activity.runOnUiThread(new StatusUpdateTask(
                results, mainActivity, nameChanged, preferences, savedName,
                activity, statusMode, savedStatus, username, busyFlag, dialog
            ));
        } catch (Exception e) {
            // Any exception from the request or from reading its result ends here, and the
            // dialog is passed along with it.
            activity.runOnUiThread(new ShowErrorRunnable(
                dialog, activity, e,
                1
            ));
        }
    }
}
