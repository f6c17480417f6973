/*
 * Refreshes an open dialog when the "updated_at" shared preference changes. It calls
 * ChangeEvent.refreshDialog with the stored activity, dialog, container and label, plus the first
 * element of the flags array. Changes to other keys, and any change while the dialog is not
 * showing, are ignored.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.galbemex.gui.MainActivity;

public final class UpdatedAtPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final LinearLayout container;
    public final TextView label;
    /**
     * The array is read at every change rather than copied at construction, so writes made
     * elsewhere to flags[0] are seen; only element 0 is used.
     */
    public final boolean[] flags;

    public UpdatedAtPrefListener(AlertDialog dialog, MainActivity activity, LinearLayout container, TextView label, boolean[] flags) {
        this.dialog = dialog;
        this.activity = activity;
        this.container = container;
        this.label = label;
        this.flags = flags;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (!"updated_at".equals(key)) {
            return;
        }
        AlertDialog dialog = this.dialog;
        // A dismissed dialog is not refreshed, although the listener stays registered until it is
        // removed elsewhere.
        if (dialog.isShowing()) {
            boolean isVertical = flags[0];
            ChangeEvent.refreshDialog(activity, dialog, container, label, isVertical);
        }
    }
}
