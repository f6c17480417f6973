package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaMainActivity;

/**
 * Runs the blocking profile request off the UI thread and hands either the result or the error
 * back via runOnUiThread, where the dialog and views are touched.
 */
public final class ServerConnectTask implements Runnable {

    public final String host;
    public final String nickname;
    public final String password;
    public final boolean useTls;
    public final boolean autoJoin;
    public final MainActivity activity;
    public final boolean[] results;
    public final SibarugaMainActivity mainActivity;
    public final SharedPreferences preferences;
    public final int port;
    public final String channel;
    public final int mode;
    public final AlertDialog progressDialog;

    public ServerConnectTask(
        final String host,
        final String nickname,
        final String password,
        final boolean useTls,
        final boolean autoJoin,
        final MainActivity activity,
        final boolean[] results,
        final SibarugaMainActivity mainActivity,
        final SharedPreferences preferences,
        final int port,
        final String channel,
        final int mode,
        final AlertDialog progressDialog
    ) {
        this.host = host;
        this.nickname = nickname;
        this.password = password;
        this.useTls = useTls;
        this.autoJoin = autoJoin;
        this.activity = activity;
        this.results = results;
        this.mainActivity = mainActivity;
        this.preferences = preferences;
        this.port = port;
        this.channel = channel;
        this.mode = mode;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        try {
            final LoginResult r = ProfileApi.patchProfile(host, nickname, password, useTls, autoJoin);
            // An empty nickname from the server falls back to the one the user entered.
            final String loggedNick = r.nickname.isEmpty() ? nickname : r.nickname;
            final String profileId = r.profileId;

            activity.runOnUiThread(new StatusUpdateTask(
                results, mainActivity, useTls, preferences, loggedNick,
                activity, port, profileId, channel, mode, progressDialog
            ));
        } catch (Exception e) {
            // Any exception from the request or from reading its result ends here, and the
            // progress dialog is passed along with it.
            activity.runOnUiThread(new ShowErrorRunnable(
                progressDialog, activity, e,
                1
            ));
        }
    }
}
