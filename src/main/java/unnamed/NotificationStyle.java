/*
 * Base class for notification styles that save and restore their big title and summary text in a
 * notification extras Bundle, tagged with the name of the subclass's template. Subclasses supply
 * apply and getTemplateName. The build and clear hooks do nothing by default.
 */
package unnamed;

import android.os.Bundle;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;

public abstract class NotificationStyle {
    public NotificationCompat.Builder builder;
    public CharSequence bigTitle;
    public CharSequence summaryText;
    public boolean hasSummary = false;

    public void restoreFromBundle(Bundle bundle) {
        // hasSummary is set whenever the key exists, even if its value is null. A bundle without
        // the key leaves the earlier summary in place.
        if (bundle.containsKey("android.summaryText")) {
            this.summaryText = bundle.getCharSequence("android.summaryText");
            this.hasSummary = true;
        }
        // This field is always overwritten and becomes null when the key is absent.
        this.bigTitle = bundle.getCharSequence("android.title.big");
    }

    public void addCompatExtras(Bundle bundle) {
        if (this.hasSummary) {
            bundle.putCharSequence("android.summaryText", this.summaryText);
        }
        CharSequence charSequence = this.bigTitle;
        if (charSequence != null) {
            bundle.putCharSequence("android.title.big", charSequence);
        }
        bundle.putString("androidx.core.app.extra.COMPAT_TEMPLATE", getTemplateName());
    }

    /**
     * Removes the same three keys that addCompatExtras can write.
     */
    public void clearCompatExtras(Bundle bundle) {
        bundle.remove("android.summaryText");
        bundle.remove("android.title.big");
        bundle.remove("androidx.core.app.extra.COMPAT_TEMPLATE");
    }

    public abstract void apply(NotificationBuilderWithBuilderAccessor notificationBuilder);

    public abstract String getTemplateName();

    public void onBuildStart() {
    }

    public void onBuildEnd() {
    }

    public void onClearHook() {
    }

}
