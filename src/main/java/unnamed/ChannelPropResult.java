package unnamed;

import org.json.JSONObject;

/**
 * A channel's presentation as the backend returns it: whether the channel has one (available), its
 * running text and overlay settings, and what the room shows: background (ImageOptions), speaker
 * strip text (TextHolder) and a one-time notice (BitmapResult); each of the last three is null when
 * absent.
 */
public final class ChannelPropResult {
    public final boolean available;
    public final AnnouncementInfo runningText;
    public final Announcement overlay;
    public final Object background;
    public final Object speaker;
    public final Object notice;

    public ChannelPropResult(JSONObject body) {
        JSONObject p = body == null || body.optJSONObject("presentation") == null ? new JSONObject() : body.optJSONObject("presentation");
        available = p.optBoolean("available", false);
        runningText = new AnnouncementInfo(p.optJSONObject("running_text"));
        overlay = new Announcement(p.optJSONObject("overlay"));
        JSONObject b = p.optJSONObject("background");
        background = b == null ? null : new ImageOptions(b.optInt("id", 0), b.optString("url", ""), b.optInt("angle", 0), b.optString("fit", "cover"),
                b.optInt("scale", 100), b.optInt("quality", 100), b.optInt("opacity", 100));
        JSONObject s = p.optJSONObject("speaker");
        speaker = s == null ? null : new TextHolder(1, s.optString("text", ""));
        JSONObject n = p.optJSONObject("notice");
        notice = n == null ? null : new BitmapResult(n.optString("title", ""), n.optString("message", ""), n.optInt("id", 0), n.optInt("duration", 10));
    }
}
