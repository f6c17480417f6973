package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account and membership calls of the backend; requests go through SibarugaApi.requestJson.
 */
public abstract class ApiClient {

    // ---- app: backend calls ----

    /**
     * Reads an auth response: a verification step ("requires_verification", "verification_id",
     * "verification_target") or a session ("token" and "member").
     */
    public static MemberAuthResult parseAuthResponse(JSONObject response) throws JSONException {
        if (response.optBoolean("requires_verification", false)) {
            return new MemberAuthResult(true, null, response.optString("verification_id", ""), response.optString("verification_target", ""));
        }
        return new MemberAuthResult(false, new MemberSession(response.getString("token"), response.getJSONObject("member")), "", "");
    }

    /**
     * The own profile as the room's identity sync (UiTaskRunnable 8) reads it: defaultText is the
     * display name, message the username, linkUrl the name, imageUrl the role, buttonText the photo
     * URL, secondaryText the status message, footer the address; enabled marks a guest session,
     * which has no profile to show.
     */
    public static AdSettings fetchMe(String token) throws JSONException {
        JSONObject me = SibarugaApi.requestJson("GET", "/me", token, null).getJSONObject("profile");
        return new AdSettings(me.optBoolean("guest", false), me.optString("username", ""), me.optString("username", ""), me.optString("display_name", ""),
                me.optString("name", null), me.optString("role", "member"), me.optString("photo_url", ""), me.optString("status_message", ""), me.optString("address_display", ""));
    }

    /**
     * Makes a user a citizen of a channel or removes them; the reply says whether they were kicked.
     */
    public static JSONObject updateMembership(String username, String channelKey, String token, int channelId, boolean remove) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("server_id", AppContext.context == null ? 0 : AppContext.context.getSharedPreferences("sibaruga_backend", 0).getInt("active_server_id", 0));
        body.put("channel_id", channelId);
        body.put("channel_key", channelKey == null ? "" : channelKey);
        body.put("username", username == null ? "" : username.trim());
        body.put("enabled", !remove);
        return SibarugaApi.requestJson("POST", "/channels/policy/citizen", token, body);
    }
}
