package unnamed;

import org.json.JSONObject;

/**
 * A channel's presentation settings as the backend returns them: whether the channel has any
 * (available), its running text and its overlay message.
 */
public final class ChannelPropResult {
    public final boolean available;
    public final AnnouncementInfo runningText;
    public final Announcement overlay;

    public ChannelPropResult(JSONObject body) {
        JSONObject presentation = body == null ? null : body.optJSONObject("presentation");
        available = presentation != null && presentation.optBoolean("available", false);
        runningText = new AnnouncementInfo(presentation == null ? null : presentation.optJSONObject("running_text"));
        overlay = new Announcement(presentation == null ? null : presentation.optJSONObject("overlay"));
    }
}
