package unnamed;

public final class ImageOptions {
    public final int id;
    public final String label;
    public final int angle;
    public final String scaleType;
    public final int scale;
    public final int quality;
    public final int opacity;

    public ImageOptions(int id, String label, int angle, String scaleType, int scale, int quality,
                 int opacity) {
        this.id = id;
        this.label = label == null ? "" : label;
        // Values are clamped: angle to 0–90, scale to 100–200, quality and opacity to 0–100; a
        // scale of 250 becomes 200.
        this.angle = Math.max(0, Math.min(90, angle));
        // Any other value, including null, becomes "cover"; case is ignored.
        this.scaleType = "contain".equalsIgnoreCase(scaleType) ? "contain" : "cover";
        this.scale = Math.max(100, Math.min(200, scale));
        this.quality = Math.max(0, Math.min(100, quality));
        this.opacity = Math.max(0, Math.min(100, opacity));
    }
}
