/*
 * Immutable image display settings whose constructor normalizes every input into a fixed range or
 * set of values.
 */
package unnamed;

public final class ImageOptions {
    public final int id;
    public final String url;
    public final int dimPercent;
    public final String scaleType;
    public final int scale;
    public final int offsetX;
    public final int offsetY;

    public ImageOptions(int id, String url, int dimPercent, String scaleType, int scale, int offsetX,
                 int offsetY) {
        this.id = id;
        // A null url is stored as an empty string.
        this.url = url == null ? "" : url;
        // Values are clamped: dimPercent to 0–90, scale to 100–200, offsetX and offsetY to 0–100; a
        // scale of 250 becomes 200.
        this.dimPercent = Math.max(0, Math.min(90, dimPercent));
        // Only "contain", in any case, is kept; null or any other value becomes "cover".
        this.scaleType = "contain".equalsIgnoreCase(scaleType) ? "contain" : "cover";
        this.scale = Math.max(100, Math.min(200, scale));
        this.offsetX = Math.max(0, Math.min(100, offsetX));
        this.offsetY = Math.max(0, Math.min(100, offsetY));
    }
}
