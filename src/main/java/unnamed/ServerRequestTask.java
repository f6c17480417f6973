package unnamed;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

/**
 * Logs a web-id account in: the web id stored by WebLoginActivity ("galbemex_username") becomes
 * the user name, read off the main thread, then the service logs in.
 */
public final class ServerRequestTask extends AsyncTask<Void, Void, String> {
    public final ChatHost host;

    public ServerRequestTask(ChatHost host) {
        this.host = host;
    }

    @Override
    protected String doInBackground(Void... none) {
        return PreferenceManager.getDefaultSharedPreferences(host).getString("galbemex_username", "");
    }

    @Override
    protected void onPostExecute(String webId) {
        if (!webId.isEmpty()) host.serverEntry.username = webId;
        host.login();
    }
}
