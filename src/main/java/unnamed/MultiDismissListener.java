/*
 * Handles a dialog dismissal in one of two ways, chosen by an action code. Both payloads are typed
 * as Object and cast in each branch. Code 0 reads the first object as a one-element confirmation
 * flag and the second as the main activity; any other code unregisters a preference listener from
 * its preferences.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import dk.galbemex.gui.SibarugaMainActivity;

public final class MultiDismissListener implements DialogInterface.OnDismissListener {
    public final int action;
    public final Object first;
    public final Object second;

    public MultiDismissListener(Object first, int action, Object second) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int action = this.action;
        Object second = this.second;
        Object first = this.first;
        switch (action) {
            case 0:
                // A one-element array lets other code set the flag after this listener is built; a
                // payload of another type fails with ClassCastException.
                boolean[] confirmed = (boolean[]) first;
                SibarugaMainActivity mainActivity = (SibarugaMainActivity) second;
                // Dismissed without confirming: drop the pending avatar.
                if (!confirmed[0] && mainActivity != null) {
                    mainActivity.avatarBase64 = "";
                    mainActivity.avatarPreviewStale = false;
                    mainActivity.avatarPreviewRef.clear();
                    return;
                }
                return;
            default:
                ((SharedPreferences) first).unregisterOnSharedPreferenceChangeListener((UpdatedAtPrefListener) second);
                return;
        }
    }
}
