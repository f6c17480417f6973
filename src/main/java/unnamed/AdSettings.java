/*
 * Immutable holder for ad display settings; every string except imageUrl has null replaced by an
 * empty string.
 */
package unnamed;

public final class AdSettings {
    public final boolean enabled;
    public final String title;
    public final String message;
    public final String defaultText;
    public final String linkUrl;
    public final String imageUrl;
    public final String buttonText;
    public final String secondaryText;
    public final String footer;

    public AdSettings(boolean enabled, String title, String message, String defaultText,
               String linkUrl, String imageUrl, String buttonText,
               String secondaryText, String footer) {
        this.enabled = enabled;
        this.title = title != null ? title : "";
        this.message = message != null ? message : "";
        this.defaultText = defaultText != null ? defaultText : "";
        // A null link falls back to the already normalized defaultText, so linkUrl is never null;
        // this must follow the defaultText assignment.
        this.linkUrl = linkUrl != null ? linkUrl : this.defaultText;
        // imageUrl alone is kept as given and may be null.
        this.imageUrl = imageUrl;
        this.buttonText = buttonText != null ? buttonText : "";
        this.secondaryText = secondaryText != null ? secondaryText : "";
        this.footer = footer != null ? footer : "";
    }
}
