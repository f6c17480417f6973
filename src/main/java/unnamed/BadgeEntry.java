package unnamed;

import android.graphics.Bitmap;

/**
 * One queued badge of a UserBadgeView: the name shown, the callsign whose photo it shows and the
 * name's colour.
 */
public final class BadgeEntry {
    public final String label;
    public final String callsign;
    public final int color;

    public BadgeEntry(String label, String callsign, int color, boolean smallImage) {
        this.label = label;
        this.callsign = callsign;
        this.color = color;
    }
}
