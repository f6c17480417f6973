/*
 * Handles the three web-id buttons of the web login screen by mode. Mode 0 opens the external
 * sign-up page in a browser. Mode 1 removes the stored id from the default shared preferences. Any
 * other mode stores the entered id there. Modes 1 and 2 then call updateLoginViews so the screen
 * reflects the changed preference.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.latimjong.tt5.R;

import dk.galbemex.gui.WebLoginActivity;

/**
 * The web id buttons: 0 opens the page where an id is made, 1 forgets the stored id, 2 stores the
 * entered id ("galbemex_username"), which voice logins of web-id servers then use
 * (ServerRequestTask).
 */
public final class LoginButtonListener implements View.OnClickListener {
    public final WebLoginActivity activity;
    public final int mode;

    public LoginButtonListener(WebLoginActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://galbemex.dk/")));
                return;
            case 1:
                PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).edit().remove("galbemex_username").apply();
                activity.updateLoginViews();
                return;
            // Every mode other than 0 or 1 lands here, not only 2.
            default:
                EditText id = activity.findViewById(R.id.bearwareidedit);
                EditText password = activity.findViewById(R.id.bearwarepasswdedit);
                String webId = EditTextUtils.textOf(id);
                // Nothing is saved unless both fields have text. The password is only checked for
                // presence and is never written anywhere.
                if (webId.isEmpty() || password.getText().length() == 0) return;
                PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).edit().putString("galbemex_username", webId).apply();
                activity.updateLoginViews();
        }
    }
}
