package unnamed;

import org.json.JSONObject;

/** The member's VIP style as GET /me/vip-style gives it; enabled only for VIP accounts. */
public final class VipSettings {
    public final boolean enabled;
    public final int crownIndex;
    public final int frameIndex;
    public final String nameColor;

    public VipSettings(JSONObject style) {
        this.enabled = style.optBoolean("enabled", false);
        this.crownIndex = style.optInt("crown_index", 0);
        this.frameIndex = style.optInt("frame_index", 0);
        this.nameColor = style.optString("name_color", "cyan");
    }
}
