/*
 * Converts locale lists between Configuration, LocaleListCompat and the process default by passing
 * them through comma-separated language-tag strings. copyLocales writes into a third configuration
 * only when the first two disagree.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.LocaleList;

import androidx.core.os.LocaleListCompat;

public abstract class LocaleConfigUtils {
    /** @param result receives currentConfig's locales when they differ from newConfig's. */
    public static void copyLocales(Configuration newConfig, Configuration currentConfig,
            Configuration result) {
        LocaleList newLocales = newConfig.getLocales();
        LocaleList currentLocales = currentConfig.getLocales();
        // If the lists are equal, result is left untouched. On a difference, both the list and the
        // legacy single locale field are copied, so the two stay consistent.
        if (!newLocales.equals(currentLocales)) {
            result.setLocales(currentLocales);
            result.locale = currentConfig.locale;
        }
    }

    public static LocaleListCompat toLocaleListCompat(Configuration config) {
        return LocaleListCompat.forLanguageTags(config.getLocales().toLanguageTags());
    }

    public static void setDefaultLocales(LocaleListCompat locales) {
        // This changes the default for the whole process, not just for one configuration.
        LocaleList.setDefault(LocaleList.forLanguageTags(locales.toLanguageTags()));
    }

    public static void applyLocales(Configuration config, LocaleListCompat locales) {
        config.setLocales(LocaleList.forLanguageTags(locales.toLanguageTags()));
    }
}
