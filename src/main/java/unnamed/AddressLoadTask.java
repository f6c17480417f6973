/*
 * Loads the saved address and hands it to AddressFormTask on the UI thread, which fills the
 * location field and both spinners. When a profile is given, no request is made. Otherwise
 * ProfileLookup.fetchProfile is called with the token and username.
 */
package unnamed;

import android.widget.EditText;
import android.widget.Spinner;

import dk.galbemex.gui.MainActivity;

import java.util.ArrayList;

/**
 * Prefills the address dialog with the member's saved address: the given profile, or one fetched
 * here when none was given. A failed fetch leaves the form empty.
 */
public final class AddressLoadTask implements Runnable {
    public final LoginResult profile;
    public final String token;
    public final String username;
    public final MainActivity activity;
    public final EditText location;
    public final ArrayList provinces;
    public final Spinner provinceSpinner;
    public final Spinner regencySpinner;
    public final ArrayList regencies;

    public AddressLoadTask(LoginResult profile, String token, String username, MainActivity activity, EditText location, ArrayList provinces, Spinner provinceSpinner, Spinner regencySpinner, ArrayList regencies) {
        this.profile = profile;
        this.token = token;
        this.username = username;
        this.activity = activity;
        this.location = location;
        this.provinces = provinces;
        this.provinceSpinner = provinceSpinner;
        this.regencySpinner = regencySpinner;
        this.regencies = regencies;
    }

    @Override
    public void run() {
        // Any failure, including one in the fetch, is swallowed before anything is posted, so the
        // form keeps its empty state and no error is shown.
        try {
            // The fetch, when needed, runs on whatever thread runs this task; only the widget
            // update is posted to the UI thread.
            LoginResult saved = profile != null ? profile : ProfileLookup.fetchProfile(token, username);
            activity.runOnUiThread(new AddressFormTask(location, saved, provinces, provinceSpinner, regencySpinner, regencies));
        } catch (Exception ignored) {
        }
    }
}
