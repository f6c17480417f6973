/*
 * Shows the app label and version name in a text view, reading both from the package manager when
 * the view is built; refreshVersionText can be called again later.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Menampilkan nama dan versi aplikasi yang dibaca dari package.
 */
public class SibarugaVersionTextView extends AppCompatTextView {

    public SibarugaVersionTextView(final Context context) {
        super(context, null);
        refreshVersionText();
    }

    public SibarugaVersionTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        refreshVersionText();
    }

    /**
     * Falls back to "Sibaruga" when the label is empty and to no version when none is set. An
     * exception keeps whatever was read before it. The text is the label alone, or the label
     * followed by " V" and the version name.
     */
    public final void refreshVersionText() {
        String appName = "Sibaruga";
        String versionName = "";

        try {
            final PackageManager packageManager = getContext().getPackageManager();
            final ApplicationInfo applicationInfo = getContext().getApplicationInfo();
            final CharSequence label = packageManager.getApplicationLabel(applicationInfo);
            if (label != null && label.length() > 0) {
                appName = label.toString();
            }

            final String packageName = getContext().getPackageName();
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo.versionName != null) {
                versionName = packageInfo.versionName.trim();
            }
        } catch (Exception ignored) {
            // Tetap tampilkan label minimum jika metadata package tidak terbaca.
        }

        final String versionText = versionName.isEmpty()
                ? appName
                : appName + " V" + versionName;
        setText(versionText);
    }
}
