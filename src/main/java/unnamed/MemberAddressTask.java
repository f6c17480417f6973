/*
 * Updates the member's address on the server, then stores the returned display text locally and
 * reports back on the UI thread. run() looks up the profile to get a session token and user id,
 * submits the chosen address and region with them, trims the response body and saves it to
 * preferences and the user-row cache. Success posts ShowDialogRunnable with the dialog; any
 * exception instead posts ShowErrorRunnable.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SibarugaUserRowLayout;

public final class MemberAddressTask implements Runnable {
    public final String serverHost;
    public final String username;
    public final String password;
    public final AddressItem addressInput;
    public final RegionItem locationInput;
    public final SharedPreferences preferences;
    public final MainActivity activity;
    public final AlertDialog dialog;

    public MemberAddressTask(String serverHost, String username, String password,
            AddressItem addressInput, RegionItem locationInput, SharedPreferences preferences,
            MainActivity activity, AlertDialog dialog) {
        this.serverHost = serverHost;
        this.username = username;
        this.password = password;
        this.addressInput = addressInput;
        this.locationInput = locationInput;
        this.preferences = preferences;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override public final void run() {
        try {
            LoginResult login = ProfileLookup.fetchProfile(serverHost, username);
            String address = SibarugaApi.updateMyProfile(serverHost, login.sessionToken,
                    login.userId, password, addressInput.id, addressInput.label,
                    locationInput.id, locationInput.label).body.trim();
            preferences.edit().putString("member_address_display", address).apply();
            SibarugaUserRowLayout.cacheUserInfo(username, null, address);
            activity.runOnUiThread(new ShowDialogRunnable(activity, dialog, 0));
        } catch (Exception ex) {
            activity.runOnUiThread(new ShowErrorRunnable(dialog, activity, ex, 0));
        }
    }
}
