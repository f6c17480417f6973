/*
 * Static label arrays for the VIP style choices and small UI helpers: a permission check through
 * ContextCompat, a dp-to-pixel conversion through UserListBuilder, and a helper that adds a label
 * with a spinner below it to a container.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * Holder of shared static helpers; BaseTask and LegacyInsetsBase extend it.
 */
public abstract class ColorMatrices {
    /** VIP style choices; indexes follow SibarugaVipAvatarDecorationView and ColorNames. */
    public static final String[] CROWN_LABELS = {"Tanpa mahkota", "Royal", "Es", "Api", "Hutan", "Angkasa", "Radio"};
    public static final String[] FRAME_EFFECT_LABELS = {"Tanpa bingkai", "Emas", "Cyan", "Magenta", "Hijau", "Oranye", "Putih"};
    public static final String[] NAME_COLOR_LABELS = {"Cyan", "Emas", "Magenta", "Hijau", "Oranye", "Putih"};
    /**
     * Parallel to NAME_COLOR_LABELS: the same index gives the label and the stored key, for
     * example 1 is "Emas" and "gold".
     */
    public static final String[] NAME_COLOR_KEYS = {"cyan", "gold", "magenta", "lime", "orange", "white"};

    public static int checkPermission(android.content.Context context, String permission) {
        // Gives PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
    }

    public static int dp(Context context, int dp) {
        return UserListBuilder.dpToPx(context, dp);
    }

    public static void addLabeledSpinner(Context context, LinearLayout container, String label, Spinner spinner) {
        container.addView(AddressDialogs.createLabel(context, label));
        // -1 is MATCH_PARENT width; the spinner is 44 dp tall.
        container.addView(spinner, new LinearLayout.LayoutParams(-1, dp(context, 44)));
    }
}
