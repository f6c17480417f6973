package unnamed;

import android.os.Build;
import android.os.ext.SdkExtensions;

import java.util.Locale;

/**
 * Helpers for checking the platform version at runtime.
 */
public abstract class BuildVersion {

    public static final int baseLevel;

    static {
        // Always 0.
        baseLevel = 0;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 30) {
            SdkExtensions.getExtensionVersion(30);
        }
        if (sdk >= 30) {
            SdkExtensions.getExtensionVersion(31);
        }
        if (sdk >= 30) {
            SdkExtensions.getExtensionVersion(33);
        }
        if (sdk >= 30) {
            SdkExtensions.getExtensionVersion(1000000);
        }
    }

    /**
     * Returns true when running a pre-release build whose codename is at least
     * {@code newCodename} (case-insensitive comparison).
     *
     * @param newCodename The development codename that we need at least
     */
    public static final boolean isDevelopmentAtLeast(String newCodename) {
        String currentCodename = Build.VERSION.CODENAME;
        boolean isRelease = "REL".equals(currentCodename);
        return !isRelease && (currentCodename.toUpperCase(Locale.ROOT)
                .compareTo(newCodename.toUpperCase(Locale.ROOT)) >= 0);
    }

    /**
     * Also true on a preview build at SDK 32 whose codename sorts at or after "Tiramisu".
     */
    public static final boolean isAndroid13OrLater() {
        if (Build.VERSION.SDK_INT >= 33) {
            return true;
        }
        return (Build.VERSION.SDK_INT >= 32)
                && isDevelopmentAtLeast("Tiramisu");
    }
}
