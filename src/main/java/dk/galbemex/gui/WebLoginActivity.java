/*
 * Shows the web-account login screen and switches its controls by whether a username is stored
 * under galbemex_username. With a name, only the disabled name field and a reset button show; with
 * none, the create, password and login controls show. onCreate inflates the layout, applies window
 * insets, then calls updateLoginViews, which also attaches three LoginButtonListener instances
 * told apart by the ints 0, 1 and 2.
 */
package dk.galbemex.gui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.latimjong.tt5.R;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.CompatUtil;
import unnamed.LoginButtonListener;

public class WebLoginActivity extends AppCompatActivity {
    public static final int REQUEST_CODE;
    /**
     * Each listener is built once per activity and reused, so calling updateLoginViews again only
     * reattaches the same objects.
     */
    public final LoginButtonListener createidlistener = new LoginButtonListener(this, 0);
    public final LoginButtonListener resetidlistener = new LoginButtonListener(this, 1);
    public final LoginButtonListener loginlistener = new LoginButtonListener(this, 2);

    static {
        REQUEST_CODE = 0;
    }

    public final void updateLoginViews() {
        // A missing key yields the empty string, which counts as logged out below.
        String bearwareusername = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getString("galbemex_username", "");
        Button createidbut = (Button) findViewById(R.id.createbearwareidbutton);
        Button resetidbut = (Button) findViewById(R.id.resetbearwareidbutton);
        Button bearwareloginbut = (Button) findViewById(R.id.bearwareloginbutton);
        createidbut.setOnClickListener(this.createidlistener);
        resetidbut.setOnClickListener(this.resetidlistener);
        bearwareloginbut.setOnClickListener(this.loginlistener);
        EditText bearwareusr = (EditText) findViewById(R.id.bearwareidedit);
        TextView bearwarepwd_label = (TextView) findViewById(R.id.bearwarepasswdlabel);
        EditText bearwarepwd = (EditText) findViewById(R.id.bearwarepasswdedit);
        // Any non-empty name, even a single character, selects the logged-in layout.
        if (bearwareusername.length() > 0) {
            createidbut.setVisibility(View.GONE);
            bearwareusr.setEnabled(false);
            bearwarepwd.setVisibility(View.GONE);
            resetidbut.setVisibility(View.VISIBLE);
            bearwareloginbut.setVisibility(View.GONE);
            bearwarepwd_label.setVisibility(View.GONE);
        } else {
            createidbut.setVisibility(View.VISIBLE);
            bearwareusr.setEnabled(true);
            bearwarepwd.setVisibility(View.VISIBLE);
            resetidbut.setVisibility(View.GONE);
            bearwareloginbut.setVisibility(View.VISIBLE);
            bearwarepwd_label.setVisibility(View.VISIBLE);
        }

        // Done in both branches, so the field is cleared when no name is stored.
        bearwareusr.setText(bearwareusername);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web_login);
        CompatUtil.applyWindowInsets(this);
        // Must follow setContentView, since findViewById returns null for these views until the
        // layout is inflated.
        updateLoginViews();
    }
}
