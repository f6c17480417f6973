package unnamed;

/**
 * Holder of shared static helpers; BaseTask and LegacyInsetsBase extend it.
 */
public abstract class ColorMatrices {
    public static int checkPermission(android.content.Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
    }
}
