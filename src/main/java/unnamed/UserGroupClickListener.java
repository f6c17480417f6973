/*
 * Handles a tap on a citizen card by looking the account up among the users the main activity
 * knows; a match goes to the stranger-click handler, no match gets a short offline toast.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;

/** A citizen card: opens the user dialog of another citizen while logged in, else says offline. */
public final class UserGroupClickListener implements View.OnClickListener {
    public final Activity activity;
    public final UserEntry entry;

    public UserGroupClickListener(Activity activity, UserEntry entry, int channelId) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        MainActivity main = (MainActivity) activity;
        User user = ActiveSpeakerLongClickListener.findUser(main, entry.username);
        // A null from findUser is taken as the account not being logged in; the toast names the
        // trimmed username.
        if (user == null) {
            Toast.makeText(activity, UserListBuilder.trimOrEmpty(entry.username) + " sedang offline", Toast.LENGTH_SHORT).show();
        } else {
            UserRowLongClickListener.handleStrangerClick(main, user);
        }
    }
}
