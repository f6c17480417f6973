/*
 * Reads an announcement from a JSON object; a null object yields an inactive announcement with
 * empty texts.
 */
package unnamed;

import org.json.JSONObject;

public final class Announcement {
    public final boolean active;
    public final String title;
    public final String message;
    public final int displaySeconds;
    public final String startsAt;
    public final String endsAt;

    public Announcement(JSONObject object) {
        active = object != null && object.optBoolean("active", false);
        title = object == null ? "" : object.optString("title", "");
        message = object == null ? "" : object.optString("message", "");
        // Display time has a floor of 3 seconds: a null object or missing key gives 10, and a
        // server value of 1 becomes 3.
        displaySeconds = Math.max(3, object == null ? 10 : object.optInt("display_seconds", 10));
        startsAt = object == null ? "" : object.optString("starts_at", "");
        endsAt = object == null ? "" : object.optString("ends_at", "");
    }
}
