package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the own display name and status on the backend.
 */
public abstract class ProfileApi {

    /**
     * Sends only the fields marked changed; returns the saved profile, whose nickname is the
     * display name now in force.
     */
    public static LoginResult patchProfile(String token, String displayName, String statusMessage, boolean nameChanged, boolean statusChanged) throws JSONException {
        JSONObject body = new JSONObject();
        if (nameChanged) body.put("display_name", displayName == null ? "" : displayName.trim());
        if (statusChanged) body.put("status_message", statusMessage == null ? "" : statusMessage.trim());
        LoginResult saved = SibarugaApi.buildUserFromJson(SibarugaApi.requestJson("PUT", "/me", token, body).optJSONObject("profile"), "");
        // ServerConnectTask reads the saved status under profileId and sends it to the voice server.
        saved.profileId = saved.statusMessage;
        return saved;
    }
}
