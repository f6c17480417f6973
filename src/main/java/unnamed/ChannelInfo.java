/*
 * Builds a read-only channel record from a JSON object using the opt getters, so missing keys
 * never throw. String fields default to "" and flags default to false. A null object gives the
 * same defaults, with success false as the only way to tell it apart from an empty object.
 */
package unnamed;

import org.json.JSONObject;

public final class ChannelInfo {
    public final String channelNo;
    public final String channelName;
    public final String topic;
    public final String logoUrl;
    public final String logoUpdatedAt;
    public final boolean isGlobalAdmin;
    public final boolean canManageLogo;
    public final boolean canEditChannel;
    public final boolean canEditChannelNo;
    /** True when the response held a channel object. */
    public final boolean success;

    public ChannelInfo(JSONObject json) {
        // Some keys are read but their values are not kept.
        if (json != null) {
            json.optInt("server_id", 0);
        }
        if (json != null) {
            json.optInt("channel_id", 0);
        }
        if (json != null) {
            json.optString("ch_uid", "");
        }
        // The opt getters return the given fallback when a key is absent, so this field is "" both
        // for a null object and for a response without ch_no.
        channelNo = json != null ? json.optString("ch_no", "") : "";
        if (json != null) {
            json.optString("channel_key", "");
        }
        channelName = json != null ? json.optString("channel_name", "") : "";
        topic = json != null ? json.optString("topic", "") : "";
        logoUrl = json != null ? json.optString("logo_url", "") : "";
        logoUpdatedAt = json != null ? json.optString("logo_updated_at", "") : "";
        if (json != null) {
            json.optString("updated_at", "");
        }
        // Each permission flag needs both a non-null object and a true value; a missing key counts
        // as false.
        isGlobalAdmin = json != null && json.optBoolean("is_global_admin", false);
        if (json != null) {
            json.optBoolean("is_channel_admin", false);
        }
        canManageLogo = json != null && json.optBoolean("can_manage_logo", false);
        canEditChannel = json != null && json.optBoolean("can_edit_channel", false);
        canEditChannelNo = json != null && json.optBoolean("can_edit_channel_no", false);
        // An empty but non-null object still sets success true while every other field keeps its
        // default.
        success = json != null;
        if (json != null) {
            json.optBoolean("can_delete_channel", false);
        }
    }
}
