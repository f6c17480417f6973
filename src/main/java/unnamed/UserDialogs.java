package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * Helpers of the user info dialog.
 */
public abstract class UserDialogs {

    /** Shows the role as a badge; no role hides it. */
    public static void setRoleBadge(TextView badge, String role) {
        String text = role == null ? "" : role.trim();
        badge.setText(text);
        badge.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
